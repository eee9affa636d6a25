package DordeNor;

/**
 * DES: one 64-bit key, 64-bit blocks.
 */
public class DesCipher extends BlockCipher
{
	public DesCipher()
	{
		keySizes = new KeySizeSpec[] { new KeySizeSpec(64, 64, 0) };
		blockSizes = new KeySizeSpec[] { new KeySizeSpec(64, 64, 0) };
		defaultKeySize = 64;
	}

	/**
	 * Single DES is triple DES with the one key three times.
	 */
	private static byte[] tripleKey(byte[] key)
	{
		byte[] triple = new byte[24];
		for (int i = 0; i < 3; i++)
		{
			System.arraycopy(key, 0, triple, 8 * i, 8);
		}
		return triple;
	}

	@Override
	public CipherTransform createEncryptor(byte[] key, byte[] iv)
	{
		return new TripleDesEncryptor(tripleKey(key), iv, cipherMode, padding);
	}

	@Override
	public CipherTransform createDecryptor(byte[] key, byte[] iv)
	{
		return new KeyedBlockCipher(tripleKey(key), iv, padding, cipherMode, feedbackSize);
	}
}
