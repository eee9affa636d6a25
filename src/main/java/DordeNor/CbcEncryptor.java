package DordeNor;

/**
 * Blowfish encryption.
 */
class CbcEncryptor extends CipherStreamBase
{
	private final BcryptHash cipher;

	CbcEncryptor(byte[] key, byte[] iv, int mode, int padding)
	{
		super(iv, 8, 8, padding, mode, 64);
		cipher = BcryptHash.blowfish(key);
		keyReady = true;
		ivReady = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
		cipher.processBlock(workBlock, 0, true);
	}
}
