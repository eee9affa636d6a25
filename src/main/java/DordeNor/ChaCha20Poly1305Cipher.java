package DordeNor;

import javax.crypto.spec.IvParameterSpec;

/**
 * ChaCha20-Poly1305 (RFC 8439) of the runtime: 256-bit keys, 96-bit nonces, 128-bit tags.
 */
public class ChaCha20Poly1305Cipher extends AeadCipher
{
	public ChaCha20Poly1305Cipher()
	{
		keySizes = new KeySizeSpec[] { new KeySizeSpec(256, 256, 0) };
		blockSizes = new KeySizeSpec[] { new KeySizeSpec(96, 96, 0) };
		defaultKeySize = 256;
		blockSize = 96;
		feedbackSize = 96;
		validTagLengths = new KeySizeSpec[] { new KeySizeSpec(128, 128, 8) };
		setTagLength(128);
	}

	@Override
	public AeadEngine buildEncryptor(byte[] key, byte[] aad, byte[] nonce) throws CryptoOpException
	{
		return AeadEngine.create("ChaCha20-Poly1305", "ChaCha20", new IvParameterSpec(nonce), key, aad, 16, null, true);
	}

	@Override
	public AeadEngine buildDecryptor(byte[] key, byte[] aad, byte[] nonce, byte[] tag) throws CryptoOpException
	{
		return AeadEngine.create("ChaCha20-Poly1305", "ChaCha20", new IvParameterSpec(nonce), key, aad, 16, tag, false);
	}
}
