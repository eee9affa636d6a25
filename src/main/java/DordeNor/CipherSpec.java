package DordeNor;

public class CipherSpec extends SymmetricCipher {
	public CipherSpec() {
		legalKeySizes = new SizeRange[] { new SizeRange(40, 128, 8) };
		legalBlockSizes = new SizeRange[] { new SizeRange(64, 64, 0) };
		blockSize = 64;
		feedbackSize = 64;
		keySize = 128;
		padding = 1;
		mode = 1;
	}

	@Override
	public StreamTransform createEncryptor(byte[] keyBytes, byte[] ivBytes) throws CryptoException {
		return new CipherSpecEncryptor(keyBytes, ivBytes, padding, mode, feedbackSize);
	}

	@Override
	public StreamTransform createDecryptor(byte[] keyBytes, byte[] ivBytes) throws CryptoException {
		return new CipherSpecDecryptor(keyBytes, ivBytes, padding, mode, feedbackSize);
	}

	@Override
	public void generateKey() throws CryptoException {
		byte[] key = CipherFactory.randomBytes(keySize / 8);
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
