package DordeNor;

/**
 * IDEA encryption.
 */
class IdeaEncryptor extends CipherStreamBase
{
	private final short[] keys = new short[52];

	IdeaEncryptor(byte[] key, byte[] iv, int padding, int mode, int feedback)
	{
		super(iv, 8, 8, padding, mode, feedback);
		IdeaCipher.expandKey(key, keys);
		keyReady = true;
		ivReady = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
		IdeaCipher.processBlock(workBlock, keys);
	}
}
