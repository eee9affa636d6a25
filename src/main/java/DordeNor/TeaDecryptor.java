package DordeNor;

/**
 * TEA and XTEA decryption; OFB and CFB run the block function forwards.
 */
class TeaDecryptor extends BlockCipherMode
{
	private final int[] roundKeys = new int[4];
	private final int cycles;
	private final int variant;

	TeaDecryptor(byte[] key, byte[] iv, int padding, int mode, int cycles, int variant, int feedback)
	{
		super(iv, 8, 8, padding, mode, feedback);
		TeaCore.expandKey(key, roundKeys);
		this.cycles = cycles;
		this.variant = variant;
		keyReady = true;
		ivReady = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
		if (cipherMode == 4 || cipherMode == 3)
		{
			TeaCore.process(workBlock, roundKeys, cycles, variant);
		}
		else
		{
			TeaCore.inverse(workBlock, roundKeys, cycles, variant);
		}
	}
}
