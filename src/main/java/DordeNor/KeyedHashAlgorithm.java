package DordeNor;

/**
 * A hash algorithm with a key (an HMAC).
 */
public abstract class KeyedHashAlgorithm extends SecureContext
{
	protected byte[] key;

	public byte[] getKey()
	{
		return CodecUtil.copy(key);
	}

	public void setKey(byte[] key) throws CryptoException
	{
		this.key = CodecUtil.copy(key);
		reset();
	}
}
