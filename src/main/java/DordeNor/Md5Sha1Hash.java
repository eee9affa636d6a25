package DordeNor;

import java.security.MessageDigest;

/**
 * The MD5 hash followed by the SHA-1 hash of the same data (36 bytes), as TLS 1.0 and 1.1 sign.
 */
public class Md5Sha1Hash extends SecureContext
{
	private final MessageDigest md5;
	private final MessageDigest sha1;

	public Md5Sha1Hash() throws CryptoException
	{
		try
		{
			md5 = MessageDigest.getInstance("MD5");
			sha1 = MessageDigest.getInstance("SHA-1");
		}
		catch (Exception ex)
		{
			throw new CryptoException("Could not create hash algorithm: \"md5sha1\" not supported.", ex);
		}
		digestBits = 288;
	}

	@Override
	public void reset()
	{
		md5.reset();
		sha1.reset();
	}

	@Override
	protected void update(byte[] buf, int offset, int len)
	{
		md5.update(buf, offset, len);
		sha1.update(buf, offset, len);
	}

	@Override
	protected byte[] digest()
	{
		byte[] hash = new byte[36];
		System.arraycopy(md5.digest(), 0, hash, 0, 16);
		System.arraycopy(sha1.digest(), 0, hash, 16, 20);
		return hash;
	}
}
