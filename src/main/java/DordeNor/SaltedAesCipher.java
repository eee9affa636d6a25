package DordeNor;

/**
 * AES-256 in CBC with PKCS#7 padding on a key derived from the key text with a random salt, written as
 * base64 of the salt (16 bytes), the IV (16 bytes) and the ciphertext. AES256PK derives the key with
 * PBKDF2 and HMAC-SHA1, 1000 iterations; AES256PKNEW with HMAC-SHA256, 10000 iterations.
 */
class SaltedAesCipher extends Encryptor
{
	public static final String PK = "AES256PK";
	public static final String PK_NEW = "AES256PKNEW";

	private final String algorithm;
	private final byte[] keyMaterial;

	SaltedAesCipher(String algorithm, String keyMaterial)
	{
		this.algorithm = algorithm;
		this.keyMaterial = ConfigUtil.getBytes(keyMaterial, "utf-8");
	}

	@Override
	public String getAlgorithm()
	{
		return algorithm;
	}

	private byte[] deriveKey(byte[] salt) throws Exception
	{
		return algorithm.equals(PK) ? CertificateCodec.pbkdf2("HmacSHA1", keyMaterial, salt, 1000, 32)
			: CertificateCodec.pbkdf2("HmacSHA256", keyMaterial, salt, 10000, 32);
	}

	private static BlockCipher aes() throws Exception
	{
		BlockCipher cipher = CipherFactory.create("aes");
		cipher.setMode(2);
		cipher.setPadding(1);
		return cipher;
	}

	@Override
	public String encrypt(String cleartext) throws Exception
	{
		byte[] salt = CipherFactory.randomBytes(16);
		byte[] iv = CipherFactory.randomBytes(16);
		byte[] data = ConfigUtil.getBytes(cleartext, "utf-8");
		byte[] encrypted = aes().createEncryptor(deriveKey(salt), iv).transform(data, 0, data.length);
		byte[] payload = new byte[32 + encrypted.length];
		System.arraycopy(salt, 0, payload, 0, 16);
		System.arraycopy(iv, 0, payload, 16, 16);
		System.arraycopy(encrypted, 0, payload, 32, encrypted.length);
		return ConfigUtil.encodeBytes(payload);
	}

	@Override
	public String decrypt(String ciphertext) throws Exception
	{
		byte[] payload = ConfigUtil.decodeBytes(ciphertext.trim());
		if (payload.length < 48)
		{
			throw new CryptoException("The encrypted data is too short.");
		}
		byte[] salt = CodecUtil.copyRange(payload, 0, 16);
		byte[] iv = CodecUtil.copyRange(payload, 16, 16);
		byte[] data = aes().createDecryptor(deriveKey(salt), iv).transform(payload, 32, payload.length - 32);
		return ConfigUtil.newString(data, "utf-8");
	}

	@Override
	public void dispose()
	{
	}
}
