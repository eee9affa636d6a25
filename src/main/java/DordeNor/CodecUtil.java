package DordeNor;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Random;
import java.util.Vector;

/**
 * Byte and text helpers of the certificate and codec classes: copies, text and byte conversion,
 * base64, hex and PEM.
 */
class CodecUtil
{
	public static final byte[] EMPTY_BYTES = new byte[0];

	private static final Random UNIQUE = new Random();

	public static boolean isNullOrEmpty(String text)
	{
		return text == null || text.length() == 0;
	}

	public static boolean equalsIgnoreCase(String a, String b)
	{
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static String encodeBytes(byte[] data)
	{
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] copy(byte[] data)
	{
		return data == null ? null : data.clone();
	}

	public static byte[] copyRange(byte[] data, int offset, int length)
	{
		byte[] range = new byte[length];
		System.arraycopy(data, offset, range, 0, length);
		return range;
	}

	/**
	 * The bytes as text, read as UTF-8.
	 */
	public static String toText(byte[] data)
	{
		return data == null ? "" : new String(data, StandardCharsets.UTF_8);
	}

	/**
	 * The bytes as text, read as UTF-8; same as {@link #toText(byte[])}.
	 */
	public static String bytesToString(byte[] data)
	{
		return toText(data);
	}

	/**
	 * The bytes as text, one character a byte.
	 */
	public static String toRawText(byte[] data)
	{
		return data == null ? "" : new String(data, StandardCharsets.ISO_8859_1);
	}

	/**
	 * The bytes as text, one character a byte; same as {@link #toRawText(byte[])}.
	 */
	public static String toAsciiText(byte[] data)
	{
		return toRawText(data);
	}

	/**
	 * The text as UTF-8 bytes.
	 */
	public static byte[] getBytes(String text)
	{
		return text == null ? EMPTY_BYTES : text.getBytes(StandardCharsets.UTF_8);
	}

	public static String decodeString(byte[] data, String charset)
	{
		try
		{
			return new String(data, charset);
		}
		catch (java.io.UnsupportedEncodingException ex)
		{
			throw new CertStoreException(ex);
		}
	}

	public static boolean bytesEqual(byte[] a, byte[] b)
	{
		return a != null && b != null && java.util.Arrays.equals(a, b);
	}

	/**
	 * Whether the data is not text: it holds a control character other than tab, CR and LF.
	 */
	public static boolean isBinary(byte[] data)
	{
		for (int i = 0; i < data.length; i++)
		{
			int c = data[i] & 0xff;
			if (c < 0x20 && c != '\t' && c != '\r' && c != '\n')
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Base64 text to bytes; line breaks and spaces in the text are skipped.
	 */
	public static byte[] decodeBase64(String text)
	{
		StringBuffer clean = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c > ' ')
			{
				clean.append(c);
			}
		}
		return Base64.getDecoder().decode(clean.toString());
	}

	/**
	 * Decodes base64 (format 1) or hex (format 2) text.
	 */
	public static byte[] decode(int format, byte[] text)
	{
		if (format == 2)
		{
			return decodeHex(text);
		}
		return decodeBase64(toRawText(text));
	}

	public static byte[] decodeHex(byte[] text)
	{
		String hex = toRawText(text).trim();
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
		{
			data[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}

	/**
	 * The bytes from the offset as upper-case hex.
	 */
	public static String encode(byte[] data, int offset, int length)
	{
		StringBuffer hex = new StringBuffer();
		for (int i = offset; i < offset + length; i++)
		{
			hex.append(Character.forDigit((data[i] >> 4) & 0xf, 16)).append(Character.forDigit(data[i] & 0xf, 16));
		}
		return hex.toString().toUpperCase();
	}

	/**
	 * Base64 text of the bytes in lines of 64 characters between the PEM lines of the label.
	 */
	public static byte[] wrapPem(String base64, String label)
	{
		StringBuffer pem = new StringBuffer("-----BEGIN " + label + "-----\r\n");
		for (int i = 0; i < base64.length(); i += 64)
		{
			pem.append(base64, i, Math.min(base64.length(), i + 64)).append("\r\n");
		}
		pem.append("-----END ").append(label).append("-----\r\n");
		return pem.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	public static byte[] toPem(byte[] data, String label)
	{
		return wrapPem(encodeBytes(data), label);
	}

	/**
	 * Splits the text at each separator, trimming the parts when asked.
	 */
	public static String[] split(String text, String separator, boolean trim)
	{
		Vector parts = new Vector();
		int start = 0;
		int next;
		while ((next = text.indexOf(separator, start)) >= 0)
		{
			parts.add(text.substring(start, next));
			start = next + separator.length();
		}
		parts.add(text.substring(start));
		String[] result = new String[parts.size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = trim ? ((String)parts.get(i)).trim() : (String)parts.get(i);
		}
		return result;
	}

	/**
	 * Sixteen hex digits that differ from one call to the next.
	 */
	public static String uniqueId()
	{
		synchronized (UNIQUE)
		{
			return Long.toHexString(System.currentTimeMillis()) + Integer.toHexString(UNIQUE.nextInt() & 0xffff);
		}
	}

	/**
	 * The part of the text from <code>begin</code> to <code>end</code> (not included).
	 */
	public static String substring(String text, int begin, int end) {
		return text.substring(begin, end);
	}

	/**
	 * The part of the text from <code>begin</code> to its end.
	 */
	public static String substring(String text, int begin) {
		return text.substring(begin);
	}

	/**
	 * The text one byte a character.
	 */
	public static byte[] stringToBytes(String text)
	{
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	public static byte[] subArray(byte[] data, int offset, int length)
	{
		return copyRange(data, offset, length);
	}

	/**
	 * Base64 bytes to bytes; line breaks and spaces are skipped.
	 */
	public static byte[] decodeBase64(byte[] text)
	{
		return decodeBase64(toRawText(text));
	}

	/**
	 * Base64 of the data as bytes, in the URL and file name safe alphabet without padding when asked.
	 */
	public static byte[] encode(byte[] data, boolean urlSafe)
	{
		return urlSafe ? Base64.getUrlEncoder().withoutPadding().encode(data) : Base64.getEncoder().encode(data);
	}

	/**
	 * The data in an armored text block (RFC 4716): BEGIN and END lines of the label between dashes of the
	 * count, a Comment header when there is a comment, and base64 lines of the width.
	 */
	public static byte[] wrapArmored(byte[] data, String label, int dashes, int lineWidth, String comment)
	{
		String dash = "-----".substring(0, Math.min(5, dashes));
		StringBuffer text = new StringBuffer(dash + " BEGIN " + label + " " + dash + "\r\n");
		if (!isNullOrEmpty(comment))
		{
			text.append("Comment: \"").append(comment).append("\"\r\n");
		}
		String base64 = encodeBytes(data);
		for (int i = 0; i < base64.length(); i += lineWidth)
		{
			text.append(base64, i, Math.min(base64.length(), i + lineWidth)).append("\r\n");
		}
		text.append(dash + " END " + label + " " + dash + "\r\n");
		return getBytes(text.toString());
	}

	/**
	 * Hex text to bytes; an odd number of digits is read as if a 0 came first.
	 */
	public static byte[] hexToBytes(String hex)
	{
		String digits = hex.trim();
		return decodeHex(getBytes(digits.length() % 2 == 1 ? "0" + digits : digits));
	}

	/**
	 * Base64 of the bytes from the offset, in lines of 76 characters ended by CR LF when asked.
	 */
	public static byte[] encodeBase64(byte[] data, int offset, int length, boolean lineBreaks)
	{
		byte[] range = copyRange(data, offset, length);
		return lineBreaks ? Base64.getMimeEncoder().encode(range) : Base64.getEncoder().encode(range);
	}
}
