package DordeNor;

import java.nio.charset.StandardCharsets;

/**
 * Text in fixed-width characters: one byte (ISO-8859-1) or two bytes (UTF-16LE) a character.
 */
final class CharsetCodec
{
	private CharsetCodec()
	{
	}

	/**
	 * The bytes of a text with charlen bytes a character, or null for another width.
	 */
	public static byte[] encode( final String value, final int charlen )
	{
		switch (charlen)
		{
			case 1:
				return value.getBytes( StandardCharsets.ISO_8859_1 );
			case 2:
				return value.getBytes( StandardCharsets.UTF_16LE );
			default:
				return null;
		}
	}

	/**
	 * The character that ends a text: a zero of charlen bytes.
	 */
	public static byte[] terminator( final int charlen )
	{
		return new byte[charlen];
	}
}
