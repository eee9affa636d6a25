package DordeNor;

import javax.crypto.spec.GCMParameterSpec;

/**
 * AES in GCM mode (NIST SP 800-38D) of the runtime: 128, 192 or 256-bit keys, tags of 96 to 128 bits
 * (128 by default).
 */
public class AesGcmCipher extends AeadCipher
{
	public AesGcmCipher()
	{
		keySizes = new KeySizeSpec[] { new KeySizeSpec(128, 256, 64) };
		blockSizes = new KeySizeSpec[] { new KeySizeSpec(128, 128, 0) };
		defaultKeySize = 256;
		blockSize = 128;
		feedbackSize = 128;
		validTagLengths = new KeySizeSpec[] { new KeySizeSpec(96, 128, 8) };
		setTagLength(128);
	}

	@Override
	public AeadEngine buildEncryptor(byte[] key, byte[] aad, byte[] nonce) throws CryptoOpException
	{
		return AeadEngine.create("AES/GCM/NoPadding", "AES", new GCMParameterSpec(getTagLength(), nonce), key, aad,
			getTagLength() / 8, null, true);
	}

	@Override
	public AeadEngine buildDecryptor(byte[] key, byte[] aad, byte[] nonce, byte[] tag) throws CryptoOpException
	{
		return AeadEngine.create("AES/GCM/NoPadding", "AES", new GCMParameterSpec(tag.length * 8, nonce), key, aad,
			tag.length, tag, false);
	}
}
