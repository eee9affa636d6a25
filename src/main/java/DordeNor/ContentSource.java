package DordeNor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The content of a MIME part: its headers, then the data of a stream.
 */
class ContentSource
{
	private final String headers;
	private final InputStream data;

	ContentSource(String headers, InputStream data)
	{
		this.headers = headers == null ? "" : headers;
		this.data = data;
	}

	/**
	 * The headers and the data to the end of the stream.
	 */
	public byte[] readAll() throws IOException
	{
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		byte[] text = CodecUtil.getBytes(headers);
		content.write(text, 0, text.length);
		byte[] buffer = new byte[65536];
		int n;
		while ((n = data.read(buffer)) > 0)
		{
			content.write(buffer, 0, n);
		}
		return content.toByteArray();
	}

	public void close() throws IOException
	{
		data.close();
	}
}
