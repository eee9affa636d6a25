package DordeNor;

import java.io.UnsupportedEncodingException;

/**
 * Text to bytes and back in a named encoding.
 */
final class StringCodec
{
	private StringCodec()
	{
	}

	/**
	 * The bytes of a text in an encoding, or null when the encoding is not known.
	 */
	public static byte[] getBytes( final String value, final String encodingName )
	{
		try
		{
			return value.getBytes( encodingName );
		}
		catch (UnsupportedEncodingException e)
		{
			return null;
		}
	}
}
