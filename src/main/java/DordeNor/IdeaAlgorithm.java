package DordeNor;

/**
 * IDEA: 128-bit keys, 64-bit blocks, with the block function of {@link IdeaCipher}.
 */
public class IdeaAlgorithm extends BlockCipher
{
	public IdeaAlgorithm()
	{
		keySizes = new KeySizeSpec[] { new KeySizeSpec(128, 128, 0) };
		blockSizes = new KeySizeSpec[] { new KeySizeSpec(64, 64, 0) };
		defaultKeySize = 128;
	}

	@Override
	public CipherTransform createEncryptor(byte[] key, byte[] iv)
	{
		return new IdeaEncryptor(key, iv, padding, cipherMode, feedbackSize);
	}

	@Override
	public CipherTransform createDecryptor(byte[] key, byte[] iv)
	{
		return new IdeaDecryptor(key, iv, padding, cipherMode, feedbackSize);
	}
}
