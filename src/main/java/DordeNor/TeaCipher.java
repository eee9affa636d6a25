package DordeNor;

/**
 * TEA: 128-bit keys, 64-bit blocks, 32 cycles.
 */
public class TeaCipher extends BlockCipher
{
	/**
	 * The round function: 0 for TEA, 1 for XTEA.
	 */
	protected int variant = 0;

	public TeaCipher()
	{
		keySizes = new KeySizeSpec[] { new KeySizeSpec(128, 128, 0) };
		blockSizes = new KeySizeSpec[] { new KeySizeSpec(64, 64, 0) };
		defaultKeySize = 128;
	}

	@Override
	public CipherTransform createEncryptor(byte[] key, byte[] iv)
	{
		return new BlockCipherStream2(key, iv, padding, cipherMode, 32, variant, feedbackSize);
	}

	@Override
	public CipherTransform createDecryptor(byte[] key, byte[] iv)
	{
		return new TeaDecryptor(key, iv, padding, cipherMode, 32, variant, feedbackSize);
	}
}
