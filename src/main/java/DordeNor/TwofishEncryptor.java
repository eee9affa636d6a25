package DordeNor;

/**
 * Twofish encryption.
 */
class TwofishEncryptor extends CipherStreamBase
{
	private final int[] keySchedule = new int[40];
	private final int[] tables = new int[1024];

	TwofishEncryptor(byte[] key, byte[] iv, int padding, int mode, int feedback)
	{
		super(iv, 16, 16, padding, mode, feedback);
		TwofishCore.expandKey(key, keySchedule, tables);
		keyReady = true;
		ivReady = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
		TwofishCore.encryptBlock(workBlock, keySchedule, tables);
	}
}
