package DordeNor;

/**
 * What an XML signature is checked with besides a certificate: the key of an HMAC signature.
 */
class SignatureConfig
{
	private byte[] hmacKey = CodecUtil.EMPTY_BYTES;

	public byte[] getHmacKey()
	{
		return hmacKey;
	}

	public void setHmacKey(byte[] hmacKey)
	{
		this.hmacKey = hmacKey == null ? CodecUtil.EMPTY_BYTES : hmacKey;
	}
}
