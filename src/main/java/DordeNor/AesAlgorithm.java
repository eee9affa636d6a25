package DordeNor;

/**
 * AES: 128, 192 or 256-bit keys, 128-bit blocks; 256-bit keys by default.
 */
public class AesAlgorithm extends BlockCipher
{
	public AesAlgorithm()
	{
		keySizes = new KeySizeSpec[] { new KeySizeSpec(128, 256, 64) };
		blockSizes = new KeySizeSpec[] { new KeySizeSpec(128, 128, 0) };
		defaultKeySize = 256;
		blockSize = 128;
		feedbackSize = 128;
	}

	@Override
	public CipherTransform createEncryptor(byte[] key, byte[] iv)
	{
		return new AesEncryptor(key, iv, padding, cipherMode, feedbackSize);
	}

	@Override
	public CipherTransform createDecryptor(byte[] key, byte[] iv)
	{
		return new Block8x8Codec(key, iv, padding, cipherMode, feedbackSize);
	}
}
