package DordeNor;

/**
 * Triple DES encryption with two (16-byte key) or three (24-byte key) DES keys.
 */
class TripleDesEncryptor extends CipherStreamBase
{
	private int[] firstKey = new int[32];
	private int[] secondKey = new int[32];
	private int[] thirdKey;

	TripleDesEncryptor(byte[] key, byte[] iv, int mode, int padding)
	{
		super(iv, 8, 8, padding, mode, 64);
		CipherEngine.toKeySchedule(key, 0, firstKey);
		CipherEngine.toKeySchedule(key, 8, secondKey);
		if (key.length == 24)
		{
			thirdKey = new int[32];
			CipherEngine.toKeySchedule(key, 16, thirdKey);
		}
		else
		{
			thirdKey = firstKey;
		}
		keyReady = true;
		ivReady = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
		CipherEngine.transformInverse(workBlock, firstKey, secondKey, thirdKey);
	}
}
