package DordeNor;

/**
 * IDEA decryption; OFB and CFB run the block function forwards, with the encryption keys.
 */
class IdeaDecryptor extends BlockCipherMode
{
	private final short[] keys = new short[52];

	IdeaDecryptor(byte[] key, byte[] iv, int padding, int mode, int feedback)
	{
		super(iv, 8, 8, padding, mode, feedback);
		if (mode == 4 || mode == 3)
		{
			IdeaCipher.expandKey(key, keys);
		}
		else
		{
			IdeaCipher.deriveDecryptKey(key, keys);
		}
		keyReady = true;
		ivReady = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
		IdeaCipher.processBlock(workBlock, keys);
	}
}
