/*
 * Describes a block cipher with 64-bit blocks and keys of 40 to 128 bits in 8-bit steps, and hands
 * out separate encryptor and decryptor transforms built from the same key, IV, padding, mode and
 * feedback settings.
 */
package DordeNor;

public class CipherSpec extends BlockCipher {
	public CipherSpec() {
		keySizes = new KeySizeSpec[] { new KeySizeSpec(40, 128, 8) };
		blockSizes = new KeySizeSpec[] { new KeySizeSpec(64, 64, 0) };
		blockSize = 64;
		feedbackSize = 64;
		defaultKeySize = 128;
		padding = 1;
		cipherMode = 1;
	}

	@Override
	public CipherTransform createEncryptor(byte[] keyBytes, byte[] ivBytes) throws CryptoException {
		return new CipherSpecEncryptor(keyBytes, ivBytes, padding, cipherMode, feedbackSize);
	}

	@Override
	public CipherTransform createDecryptor(byte[] keyBytes, byte[] ivBytes) throws CryptoException {
		return new BlockCipherStream(keyBytes, ivBytes, padding, cipherMode, feedbackSize);
	}

	@Override
	public void generateKey() throws CryptoException {
		// Sizes are kept in bits, so the default 128-bit key becomes 16 random bytes here and the
		// 64-bit block becomes an 8-byte IV below.
		byte[] key = CipherFactory.randomBytes(defaultKeySize / 8);
		setKey(key);
	}

	@Override
	public void generateIv() throws CryptoException {
		byte[] iv = CipherFactory.randomBytes(blockSize / 8);
		setIv(iv);
	}

	@Override
	public void setKey(byte[] keyValue) throws CryptoException {
		super.setKey(keyValue);
	}
}
