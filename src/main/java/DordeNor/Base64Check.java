package DordeNor;

/**
 * Tells base64 text from binary data.
 */
class Base64Check
{
	/**
	 * Whether the range holds only base64 characters and line breaks.
	 */
	public static boolean isBase64(byte[] data, int offset, int length)
	{
		for (int i = offset; i < offset + length; i++)
		{
			int c = data[i] & 0xff;
			boolean valid = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+' || c == '/' || c == '='
				|| c == '\r' || c == '\n' || c == ' ' || c == '\t';
			if (!valid)
			{
				return false;
			}
		}
		return true;
	}
}
