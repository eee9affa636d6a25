package DordeNor;

/**
 * ChaCha20 (RFC 8439): 256-bit keys, a 96-bit nonce as the IV, the block counter from 0.
 */
public class ChaCha20Cipher extends BlockCipher
{
	public ChaCha20Cipher()
	{
		keySizes = new KeySizeSpec[] { new KeySizeSpec(256, 256, 0) };
		blockSizes = new KeySizeSpec[] { new KeySizeSpec(96, 96, 0) };
		defaultKeySize = 256;
		blockSize = 96;
		feedbackSize = 96;
	}

	@Override
	public CipherTransform createEncryptor(byte[] key, byte[] iv)
	{
		return new SalsaStreamCipher(key, iv, 20, 0, 0);
	}

	@Override
	public CipherTransform createDecryptor(byte[] key, byte[] iv)
	{
		return new SalsaStreamCipher(key, iv, 20, 0, 0);
	}
}
