package DordeNor;

/**
 * Rijndael: 128, 192 or 256-bit keys and blocks; 256-bit keys and 128-bit blocks by default.
 */
public class RijndaelCipher extends BlockCipher
{
	public RijndaelCipher()
	{
		keySizes = new KeySizeSpec[] { new KeySizeSpec(128, 256, 64) };
		blockSizes = new KeySizeSpec[] { new KeySizeSpec(128, 256, 64) };
		defaultKeySize = 256;
		blockSize = 128;
		feedbackSize = 128;
	}

	@Override
	public CipherTransform createEncryptor(byte[] key, byte[] iv)
	{
		return new BlockCipherStream4(key, iv, padding, cipherMode, blockSize / 8, feedbackSize);
	}

	@Override
	public CipherTransform createDecryptor(byte[] key, byte[] iv)
	{
		return new RijndaelDecryptor(key, iv, padding, cipherMode, blockSize / 8, feedbackSize);
	}
}
