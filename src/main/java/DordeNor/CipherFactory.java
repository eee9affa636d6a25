package DordeNor;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Creates the symmetric and hash algorithms by name and sets them up.
 */
public class CipherFactory
{
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * The symmetric algorithm of the name: aes, 3des (tripledes), des, rc2, rc4 (arcfour).
	 */
	public static BlockCipher create(String name) throws CryptoException
	{
		String lower = name.toLowerCase();
		if (lower.equals("aes"))
		{
			return new AesAlgorithm();
		}
		else if (lower.equals("3des") || lower.equals("tripledes"))
		{
			return new CipherEngine();
		}
		else if (lower.equals("des"))
		{
			return new DesCipher();
		}
		else if (lower.equals("rc2"))
		{
			return new Rc2Cipher();
		}
		else if (lower.equals("rc4") || lower.equals("arcfour"))
		{
			return new Rc4Cipher();
		}
		throw new CryptoException("Could not create symmetric algorithm: \"" + name + "\" not supported.");
	}

	/**
	 * The hash algorithm of the name: md5, sha1, sha224, sha256, sha384, sha512 (with or without a dash).
	 */
	public static SecureContext forName(String name) throws CryptoException
	{
		String lower = name.toLowerCase().replace("-", "");
		try
		{
			if (lower.equals("md5"))
			{
				return new Md5Digest();
			}
			else if (lower.equals("sha1") || lower.equals("sha"))
			{
				return new Hasher("SHA-1");
			}
			else if (lower.equals("sha224") || lower.equals("sha256") || lower.equals("sha384") || lower.equals("sha512"))
			{
				return new Hasher("SHA-" + lower.substring(3));
			}
		}
		catch (NoSuchAlgorithmException ex)
		{
			throw new CryptoException(ex.getMessage(), ex);
		}
		throw new CryptoException("Could not create hash algorithm: \"" + name + "\" not supported.");
	}

	/**
	 * Ends the computation of the hash and returns it.
	 */
	public static byte[] finish(SecureContext hash) throws CryptoException
	{
		hash.doFinal(CodecUtil.EMPTY_BYTES, 0, 0);
		return hash.getHash();
	}

	/**
	 * Sets the mode: ECB 1, CBC 2, OFB 3, CFB 4, CTS 5.
	 */
	public static void setMode(BlockCipher cipher, int mode)
	{
		cipher.setMode(mode);
	}

	/**
	 * Sets the padding: PKCS7 1, None 2, Zeros 3, ANSI X.923 4, ISO 10126 5.
	 */
	public static void setPadding(BlockCipher cipher, int padding)
	{
		cipher.setPadding(padding);
	}

	/**
	 * Sets the mode in the numbering of the transforms: CBC 1, ECB 2, OFB 3, CFB 4, CTS 5.
	 */
	public static void setCipherMode(BlockCipher cipher, int mode)
	{
		cipher.cipherMode = mode;
	}

	/**
	 * Sets the padding in the numbering of the transforms: None 1, PKCS7 2, Zeros 3, ANSI X.923 4, ISO 10126 5.
	 */
	public static void setCipherPadding(BlockCipher cipher, int padding)
	{
		cipher.padding = padding;
	}

	public static void setKeyBits(BlockCipher cipher, int bits)
	{
		cipher.setKeySize(bits);
	}

	public static byte[] randomBytes(int count)
	{
		byte[] data = new byte[count];
		nextBytes(data);
		return data;
	}

	public static void nextBytes(byte[] data)
	{
		nextBytes(data, 0, data.length);
	}

	public static void nextBytes(byte[] data, int offset, int count)
	{
		byte[] random = new byte[count];
		RANDOM.nextBytes(random);
		System.arraycopy(random, 0, data, offset, count);
	}
}
