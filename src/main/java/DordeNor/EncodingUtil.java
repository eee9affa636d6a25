package DordeNor;

/**
 * The byte and text helpers as the store, stream and writer classes name them; see {@link CodecUtil}.
 */
class EncodingUtil extends CodecUtil
{

	/**
	 * The text as UTF-16 bytes, high byte first: two bytes a character, so that a reader told
	 * the number of characters knows the number of bytes.
	 */
	public static byte[] encodeString(String text)
	{
		return text.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
	}

	/**
	 * The value as four bytes, high byte first.
	 */
	public static byte[] encodeInt(int value)
	{
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}
}
