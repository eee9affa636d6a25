package DordeNor;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

/**
 * Decodes base64 that arrives in pieces: the characters of an incomplete group wait for the next piece;
 * line breaks and spaces are skipped.
 */
class Base64Decoder
{
	private final StringBuffer pending = new StringBuffer();

	public byte[] decode(byte[] data, int offset, int length)
	{
		for (int i = offset; i < offset + length; i++)
		{
			char c = (char)(data[i] & 0xff);
			if (c > ' ')
			{
				pending.append(c);
			}
		}
		int whole = pending.length() - pending.length() % 4;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (whole > 0)
		{
			byte[] decoded = Base64.getDecoder().decode(pending.substring(0, whole));
			out.write(decoded, 0, decoded.length);
			pending.delete(0, whole);
		}
		return out.toByteArray();
	}
}
