package DordeNor;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

/**
 * HMAC (RFC 2104) over a hash of the runtime, computed by {@link HmacUtil}; without a key it makes a
 * random one of the hash's block size.
 */
public class GeneralDigest extends KeyedHashAlgorithm
{
	private final String hashName;
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();

	public GeneralDigest(String hashName, byte[] key) throws CryptoException
	{
		this.hashName = hashName;
		MessageDigest digest = newDigest();
		digestBits = digest.getDigestLength() * 8;
		this.key = key != null ? CodecUtil.copy(key) : CipherFactory.randomBytes(hashName.endsWith("384") || hashName.endsWith("512") ? 128 : 64);
	}

	private MessageDigest newDigest() throws CryptoException
	{
		try
		{
			return Hasher.newDigest(hashName);
		}
		catch (Exception ex)
		{
			throw new CryptoException("Could not create keyed hash algorithm: \"" + hashName + "\" not supported.", ex);
		}
	}

	@Override
	public void reset() throws CryptoException
	{
		data.reset();
	}

	@Override
	protected void update(byte[] buf, int offset, int len)
	{
		data.write(buf, offset, len);
	}

	@Override
	protected byte[] digest()
	{
		try
		{
			MessageDigest digest = newDigest();
			return HmacUtil.hmac(digest, HmacUtil.prepareKey(digest, key), data.toByteArray());
		}
		catch (CryptoException ex)
		{
			throw new CryptoException2(ex, ex.getMessage());
		}
	}
}
