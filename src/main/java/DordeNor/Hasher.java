package DordeNor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

/**
 * A hash algorithm of the Java runtime (SHA-1, the SHA-2 family, SHA-3, MD2), or of Bouncy Castle for
 * those the runtime lacks (MD4, RIPEMD-160).
 */
public class Hasher extends SecureContext
{
	private final MessageDigest digest;

	public Hasher(String algorithm) throws NoSuchAlgorithmException
	{
		digest = newDigest(algorithm);
		digestBits = digest.getDigestLength() * 8;
	}

	/**
	 * The hash algorithm of the name.
	 */
	public static Hasher of(String algorithm) throws CryptoException
	{
		try
		{
			return new Hasher(algorithm);
		}
		catch (NoSuchAlgorithmException ex)
		{
			throw new CryptoException("Could not create hash algorithm: \"" + algorithm + "\" not supported.", ex);
		}
	}

	/**
	 * The digest of the name from the runtime, else from Bouncy Castle.
	 */
	static MessageDigest newDigest(String algorithm) throws NoSuchAlgorithmException
	{
		try
		{
			return MessageDigest.getInstance(algorithm);
		}
		catch (NoSuchAlgorithmException ex)
		{
			if (Extra.PROVIDER == null)
			{
				throw ex;
			}
			return MessageDigest.getInstance(algorithm, Extra.PROVIDER);
		}
	}

	/**
	 * Bouncy Castle (org.bouncycastle:bcprov-jdk18on), made when first needed; null when it is not on the
	 * class path.
	 */
	private static final class Extra
	{
		static final Provider PROVIDER = load();

		private static Provider load()
		{
			try
			{
				return (Provider)Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider").getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException ex)
			{
				return null;
			}
		}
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
