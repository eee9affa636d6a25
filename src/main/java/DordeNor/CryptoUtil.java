package DordeNor;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * The OpenPGP helpers (RFC 4880): hash and public-key algorithm numbers and names, hashing, and the text
 * of the packet descriptions.
 */
final class CryptoUtil
{
	private static final int[] HASH_IDS = { 1, 2, 3, 8, 9, 10, 11 };
	private static final String[] HASH_NAMES = { "MD5", "SHA1", "RIPEMD160", "SHA256", "SHA384", "SHA512", "SHA224" };
	private static final String[] DIGEST_NAMES = { "MD5", "SHA-1", "RIPEMD160", "SHA-256", "SHA-384", "SHA-512", "SHA-224" };

	private CryptoUtil()
	{
	}

	/**
	 * The time now in milliseconds.
	 */
	static long now()
	{
		return System.currentTimeMillis();
	}

	static String errorMessage(int code)
	{
		switch (code)
		{
			case 105:
				return "Invalid packet: the data ends before the packet.";
			default:
				return "OpenPGP error " + code + ".";
		}
	}

	private static int hashIndex(int algorithm)
	{
		for (int i = 0; i < HASH_IDS.length; i++)
		{
			if (HASH_IDS[i] == algorithm)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * The name of a hash algorithm number.
	 */
	static String hashName(int algorithm)
	{
		int index = hashIndex(algorithm);
		return index < 0 ? "Unknown(" + algorithm + ")" : HASH_NAMES[index];
	}

	/**
	 * The name of a public-key algorithm number.
	 */
	static String algorithmName(int algorithm)
	{
		switch (algorithm)
		{
			case 1:
				return "RSA";
			case 2:
				return "RSA Encrypt-Only";
			case 3:
				return "RSA Sign-Only";
			case 16:
				return "ElGamal";
			case 17:
				return "DSA";
			case 18:
				return "ECDH";
			case 19:
				return "ECDSA";
			case 22:
				return "EdDSA";
			default:
				return "Unknown(" + algorithm + ")";
		}
	}

	/**
	 * A new computation of the hash algorithm of the number.
	 */
	static SecureContext createHash(int algorithm)
	{
		int index = hashIndex(algorithm);
		if (index < 0)
		{
			throw new CodedException(110, "Unsupported hash algorithm: " + hashName(algorithm) + ".");
		}
		try
		{
			return Hasher.of(DIGEST_NAMES[index]);
		}
		catch (CryptoException ex)
		{
			throw new CodedException(ex, 110, ex.getMessage());
		}
	}

	static void updateHash(SecureContext hash, byte[] data, int length) throws KdfException
	{
		updateHash(hash, data, 0, length);
	}

	static void updateHash(SecureContext hash, byte[] data, int offset, int length) throws KdfException
	{
		hash.update(data, offset, length, null, 0);
	}

	/**
	 * Ends the hash and sets the target to it.
	 */
	static void finishHash(SecureContext hash, ByteBuilder3 target) throws KdfException
	{
		target.clear();
		copyDigest(hash, target);
	}

	/**
	 * Ends the hash and appends it to the target.
	 */
	static void copyDigest(SecureContext hash, ByteBuilder3 target) throws KdfException
	{
		try
		{
			target.append(CipherFactory.finish(hash));
		}
		catch (CryptoException ex)
		{
			throw new KdfException(ex.getMessage(), ex);
		}
	}

	/**
	 * Appends random bytes until the buffer holds the size.
	 */
	static void padBuffer(ByteBuilder3 buffer, int size)
	{
		if (buffer.length() < size)
		{
			buffer.append(CipherFactory.randomBytes(size - buffer.length()));
		}
	}

	/**
	 * Appends the text in UTF-8.
	 */
	static void appendString(ByteBuilder3 buffer, String text)
	{
		buffer.append(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Appends the first length bytes of the data in upper-case hex.
	 */
	static void appendHex(byte[] data, int length, ByteBuilder3 target)
	{
		target.appendText(CodecUtil.encode(data, 0, length));
	}

	/**
	 * Appends the time (milliseconds) in the date pattern.
	 */
	static void appendDate(long time, String pattern, ByteBuilder3 target)
	{
		target.appendText(DateFormatter.format(new Date(time), pattern));
	}
}
