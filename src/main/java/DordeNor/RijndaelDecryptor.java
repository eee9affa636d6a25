package DordeNor;

/**
 * Rijndael decryption; OFB and CFB run the block function forwards.
 */
class RijndaelDecryptor extends BlockCipherMode
{
	private final int[] encryptKeys = new int[120];
	private final int[] decryptKeys = new int[120];
	private final int rounds;
	private final int blockBytes;

	RijndaelDecryptor(byte[] key, byte[] iv, int padding, int mode, int blockBytes, int feedback)
	{
		super(iv, blockBytes, blockBytes, padding, mode, feedback);
		this.blockBytes = blockBytes;
		rounds = BlockCipherTable.expandKey(key, blockBytes, encryptKeys, decryptKeys);
		keyReady = true;
		ivReady = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
		if (cipherMode == 4 || cipherMode == 3)
		{
			BlockCipherTable.cryptBlock(workBlock, encryptKeys, rounds, blockBytes);
		}
		else
		{
			BlockCipherTable.inverseBlock(workBlock, decryptKeys, rounds, blockBytes);
		}
	}
}
