package DordeNor;

/**
 * AES encryption.
 */
class AesEncryptor extends CipherStreamBase
{
	private int[] roundKeys = new int[64];
	private int rounds;

	AesEncryptor(byte[] key, byte[] iv, int padding, int mode, int feedback)
	{
		super(iv, 16, 16, padding, mode, feedback);
		rounds = DctTransform.loadTables(key, roundKeys, new int[64]);
		keyReady = true;
		ivReady = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
		DctTransform.transform(workBlock, roundKeys, rounds);
	}
}
