package DordeNor;

/**
 * XXTEA encryption: the data of each call is one block of at least 8 bytes, a multiple of 4.
 */
class Spec3Encryptor extends CipherStreamBase
{
	private final int[] key = new int[4];

	Spec3Encryptor(byte[] key, byte[] iv, int mode, int padding)
	{
		super(iv, 8, 8, padding, mode, 64);
		Xtea.loadKey(key, this.key);
		streamMode = true;
		keyReady = true;
		ivReady = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
		if (workBlock.length < 8 || workBlock.length % 4 != 0)
		{
			throw new CryptoException("XXTEA data must be at least 8 bytes long and a multiple of 4 bytes.");
		}
		Xtea.encrypt(workBlock, key);
	}
}
