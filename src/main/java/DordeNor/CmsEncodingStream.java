package DordeNor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stream of a CMS message made of a content: at the first read the subclass reads the content to its
 * end and encodes it (compressed, signed or enveloped).
 */
abstract class CmsEncodingStream extends InputStream
{
	private final ContentSource source;
	private InputStream encoded = null;

	protected CmsEncodingStream(ContentSource source)
	{
		this.source = source;
	}

	/**
	 * The encoding of the content: a DER ContentInfo.
	 */
	protected abstract byte[] encode(ContentSource content) throws Exception;

	private InputStream encoded() throws IOException
	{
		if (encoded == null)
		{
			try
			{
				encoded = new ByteArrayInputStream(encode(source));
			}
			catch (IOException | CodedException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new CodedException(ex, 220, CodedException.messageOf(ex));
			}
		}
		return encoded;
	}

	@Override
	public int read() throws IOException
	{
		return encoded().read();
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		return encoded().read(buffer, offset, length);
	}

	@Override
	public void close() throws IOException
	{
		source.close();
	}
}
