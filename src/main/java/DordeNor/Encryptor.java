package DordeNor;

import java.nio.charset.StandardCharsets;

/**
 * Encrypts and decrypts text with a key given as text, for the OAuth settings file: AES256
 * ({@link AesCipher}), AES256PK and AES256PKNEW ({@link SaltedAesCipher}).
 */
abstract class Encryptor
{
	/**
	 * The encryptor of the algorithm on the key.
	 */
	public static Encryptor create(String algorithm, String key) throws Exception
	{
		if (algorithm.equalsIgnoreCase(AesCipher.ALGORITHM_NAME))
		{
			return AesCipher.fromKeyMaterial(key);
		}
		else if (algorithm.equalsIgnoreCase(SaltedAesCipher.PK))
		{
			return new SaltedAesCipher(SaltedAesCipher.PK, key);
		}
		else if (algorithm.equalsIgnoreCase(SaltedAesCipher.PK_NEW))
		{
			return new SaltedAesCipher(SaltedAesCipher.PK_NEW, key);
		}
		throw new CryptoException("The encryption algorithm " + algorithm + " is not supported.");
	}

	/**
	 * Bytes derived from the key text: PBKDF2 with HMAC-SHA1, 1000 iterations, no salt.
	 */
	public static byte[] deriveKeyBytes(String keyMaterial, int length) throws Exception
	{
		return CertificateCodec.pbkdf2("HmacSHA1", keyMaterial.getBytes(StandardCharsets.UTF_8), new byte[0], 1000, length);
	}

	public abstract String getAlgorithm();

	public abstract String encrypt(String cleartext) throws Exception;

	public abstract String decrypt(String ciphertext) throws Exception;

	public abstract void dispose();
}
