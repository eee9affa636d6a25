package DordeNor;

import javax.crypto.Cipher;

/**
 * RC2 decryption; OFB and CFB run the encryption.
 */
class Rc2Decryptor extends BlockCipherMode
{
	private final Cipher block;

	Rc2Decryptor(byte[] key, byte[] iv, int effectiveKeyLen, int padding, int mode, int feedback)
	{
		super(iv, 8, 8, padding, mode, feedback);
		try
		{
			block = Rc2Cipher.blockFunction(key, effectiveKeyLen, mode == 3 || mode == 4);
		}
		catch (Exception ex)
		{
			throw new CryptoOpException(311, ex.getMessage());
		}
		keyReady = true;
		ivReady = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
		block.doFinal(workBlock, 0, 8, workBlock, 0);
	}
}
