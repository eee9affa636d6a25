package DordeNor;

/**
 * The header of a zlib stream (RFC 1950), which a deflated message starts with.
 */
class CompressionHeader
{
	/**
	 * Whether the data starts with a zlib header: the deflate method with a window of at most 32 KB, and
	 * header bits that make the two bytes a multiple of 31.
	 */
	public static boolean matches(byte[] data, int offset, int length)
	{
		if (length < 2)
		{
			return false;
		}
		int method = data[offset] & 0xff;
		int flags = data[offset + 1] & 0xff;
		return (method & 0x0f) == 8 && (method >> 4) <= 7 && (method * 256 + flags) % 31 == 0;
	}
}
