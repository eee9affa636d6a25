package DordeNor;

/**
 * Twofish: 128, 192 or 256-bit keys, 128-bit blocks; 256-bit keys by default.
 */
public class TwofishCipher extends BlockCipher
{
	public TwofishCipher()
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
		return new TwofishEncryptor(key, iv, padding, cipherMode, feedbackSize);
	}

	@Override
	public CipherTransform createDecryptor(byte[] key, byte[] iv)
	{
		return new BlockCipherStream3(key, iv, padding, cipherMode, feedbackSize);
	}
}
