package DordeNor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Computes the digest of the data given in pieces, with the JDK's digests: algorithm 0 SHA-1, 1 SHA-224,
 * 2 SHA-256, 3 SHA-384, 4 SHA-512, 5 MD2, 6 MD5. Encoded, the digest is given as base64 text.
 */
class DigestCalculator
{
	private static final String[] ALGORITHMS = { "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512", "MD2", "MD5" };

	private MessageDigest digest;
	private boolean encoded = true;
	private byte[] hash;

	public void setAlgorithm(int algorithm) throws NoSuchAlgorithmException
	{
		if (algorithm < 0 || algorithm >= ALGORITHMS.length)
		{
			throw new NoSuchAlgorithmException("The hash algorithm " + algorithm + " is not supported.");
		}
		digest = MessageDigest.getInstance(ALGORITHMS[algorithm]);
		hash = null;
	}

	public void update(byte[] data, int offset, int length)
	{
		digest.update(data, offset, length);
	}

	public void setEncoded(boolean encoded)
	{
		this.encoded = encoded;
	}

	/**
	 * Ends the data: the digest is computed.
	 */
	public void finish()
	{
		hash = digest.digest();
	}

	public byte[] getHashBytes()
	{
		return encoded ? Base64.getEncoder().encode(hash) : hash;
	}
}
