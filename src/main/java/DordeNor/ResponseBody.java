package DordeNor;

import java.io.IOException;
import java.io.InputStream;

/**
 * The body of a message the script host received, read from its stream as text in its charset on
 * first use.
 */
public class ResponseBody
{
	private final InputStream stream;
	private final String charset;
	private String text;

	public ResponseBody(InputStream stream, String charset)
	{
		this.stream = stream;
		this.charset = charset;
	}

	public String getText() throws IOException
	{
		if (text == null)
		{
			text = new String(stream.readAllBytes(), charset);
		}
		return text;
	}
}
