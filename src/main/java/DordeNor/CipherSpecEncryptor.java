package DordeNor;

/**
 * CAST-128 encryption.
 */
class CipherSpecEncryptor extends CipherStreamBase
{
	private final int[] maskingKeys = new int[16];
	private final byte[] rotationKeys = new byte[16];
	private final int rounds;

	CipherSpecEncryptor(byte[] key, byte[] iv, int padding, int mode, int feedback)
	{
		super(iv, 8, 8, padding, mode, feedback);
		rounds = Cast128Core.expandKey(key, maskingKeys, rotationKeys);
		keyReady = true;
		ivReady = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
		Cast128Core.encryptBlock(workBlock, maskingKeys, rotationKeys, rounds);
	}
}
