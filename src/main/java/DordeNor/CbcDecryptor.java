package DordeNor;

/**
 * Blowfish decryption; OFB and CFB run the block function forwards.
 */
class CbcDecryptor extends BlockCipherMode
{
	private final BcryptHash cipher;

	CbcDecryptor(byte[] key, byte[] iv, int mode, int padding)
	{
		super(iv, 8, 8, padding, mode, 64);
		cipher = BcryptHash.blowfish(key);
		keyReady = true;
		ivReady = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
		cipher.processBlock(workBlock, 0, cipherMode == 4 || cipherMode == 3);
	}
}
