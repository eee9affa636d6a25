package DordeNor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A hash algorithm of the Java runtime (SHA-1, the SHA-2 family, SHA-3).
 */
public class Hasher extends SecureContext
{
	private final MessageDigest digest;

	public Hasher(String algorithm) throws NoSuchAlgorithmException
	{
		digest = MessageDigest.getInstance(algorithm);
		digestBits = digest.getDigestLength() * 8;
	}

	@Override
	public void reset()
	{
		digest.reset();
	}

	@Override
	protected void update(byte[] buf, int offset, int len)
	{
		digest.update(buf, offset, len);
	}

	@Override
	protected byte[] digest()
	{
		return digest.digest();
	}

	public void update(byte[] data)
	{
		digest.update(data);
	}

	public void updateRange(byte[] data, int offset, int length)
	{
		digest.update(data, offset, length);
	}
}
