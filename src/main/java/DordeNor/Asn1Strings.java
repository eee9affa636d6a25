package DordeNor;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Byte and string helpers: text to UTF-8 bytes and back, one byte a character for ASN.1 names, copies,
 * splitting, big-endian numbers, and the features of the platform.
 */
class Asn1Strings
{
	/**
	 * Whether the platform offers a feature; all do but on Android.
	 */
	public static boolean isAvailable(Object feature)
	{
		return System.getProperty("java.vendor", "").indexOf("Android") < 0;
	}

	/**
	 * The text as UTF-8 bytes.
	 */
	public static byte[] toBytes(String text)
	{
		return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The text as UTF-8 bytes; same as {@link #toBytes(String)}.
	 */
	public static byte[] encode(String text)
	{
		return toBytes(text);
	}

	/**
	 * UTF-8 bytes as text.
	 */
	public static String fromBytes(byte[] data)
	{
		return data == null ? "" : new String(data, StandardCharsets.UTF_8);
	}

	/**
	 * The UTF-8 bytes of the range as text.
	 */
	public static String decodeBytes(byte[] data, int offset, int length)
	{
		return new String(data, offset, length, StandardCharsets.UTF_8);
	}

	/**
	 * The text one byte a character (IA5 and printable strings).
	 */
	public static byte[] stringToBytes(String text)
	{
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * The bytes one character a byte.
	 */
	public static String bytesToString(byte[] data)
	{
		return new String(data, StandardCharsets.ISO_8859_1);
	}

	public static byte[] copy(byte[] data)
	{
		return data == null ? null : data.clone();
	}

	public static byte[] copy(byte[] data, int offset, int length)
	{
		byte[] copy = new byte[length];
		System.arraycopy(data, offset, copy, 0, length);
		return copy;
	}

	/**
	 * The parts of the text between the separators.
	 */
	public static String[] split(String text, String separator)
	{
		return split(text, separator, false, true);
	}

	/**
	 * The parts of the text between the separators, trimmed and without the empty ones when asked.
	 */
	public static String[] split(String text, String separator, boolean trim, boolean keepEmpty)
	{
		Vector parts = new Vector();
		if (text != null)
		{
			int start = 0;
			while (true)
			{
				int next = text.indexOf(separator, start);
				String part = next < 0 ? text.substring(start) : text.substring(start, next);
				if (trim)
				{
					part = part.trim();
				}
				if (keepEmpty || part.length() > 0)
				{
					parts.add(part);
				}
				if (next < 0)
				{
					break;
				}
				start = next + separator.length();
			}
		}
		return (String[])parts.toArray(new String[parts.size()]);
	}

	/**
	 * Writes the low bytes of the number big-endian into the range.
	 */
	public static void encodeLong(long value, byte[] buffer, int offset, int length)
	{
		for (int i = offset + length - 1; i >= offset; i--)
		{
			buffer[i] = (byte)value;
			value >>>= 8;
		}
	}

	/**
	 * The big-endian number in the range.
	 */
	public static long decodeLong(byte[] buffer, int offset, int length)
	{
		long value = 0;
		for (int i = offset; i < offset + length; i++)
		{
			value = (value << 8) | (buffer[i] & 0xff);
		}
		return value;
	}
}
