package DordeNor;

import javax.crypto.Cipher;

/**
 * RC2 encryption.
 */
class Rc2Encryptor extends CipherStreamBase
{
	private final Cipher block;

	Rc2Encryptor(byte[] key, byte[] iv, int effectiveKeyLen, int padding, int mode, int feedback)
	{
		super(iv, 8, 8, padding, mode, feedback);
		try
		{
			block = Rc2Cipher.blockFunction(key, effectiveKeyLen, true);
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
