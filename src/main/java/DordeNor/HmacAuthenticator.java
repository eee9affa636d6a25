package DordeNor;

/**
 * HMAC-SHA1.
 */
public class HmacAuthenticator extends GeneralDigest
{
	public HmacAuthenticator() throws CryptoException
	{
		this(null);
	}

	public HmacAuthenticator(byte[] key) throws CryptoException
	{
		super("SHA-1", key);
	}
}
