package DordeNor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses the header that comes before the deflate data of a compressed stream, from
 * pieces of input as they arrive. Bare deflate data has no header: this parser is complete
 * from the start. Subclasses take the header of a format byte by byte.
 */
class StreamHeaderParser
{
	private boolean complete;

	public StreamHeaderParser()
	{
		this.complete = accept(-1);
	}

	public boolean isComplete()
	{
		return complete;
	}

	/**
	 * Takes header bytes from <code>buf</code>, starting at <code>off</code>, until the header is complete.
	 *
	 * @return the offset in <code>buf</code> of the first byte after the header.
	 */
	public int parse(byte[] buf, int off, int len) throws CertStoreException
	{
		int i = off;
		while (!complete && i < off + len)
		{
			complete = accept(buf[i++] & 0xFF);
		}
		return i;
	}


	/**
	 * Reads the header from <code>source</code>, one byte at a time so that nothing after it is consumed.
	 */
	public void readFrom(InputStream source) throws IOException
	{
		while (!complete)
		{
			int b = source.read();
			if (b < 0)
			{
				throw new CertStoreException(127, "The header is truncated or absent.");
			}
			complete = accept(b);
		}
	}

	/**
	 * Takes the next header byte (-1 before the first one).
	 *
	 * @return whether the header is complete.
	 */
	protected boolean accept(int b) throws CertStoreException
	{
		return true;
	}
}
