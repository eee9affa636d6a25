package DordeNor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a zlib stream (RFC 1950): its header, the deflate data, and the trailer whose
 * Adler-32 is checked against the data read when the stream is closed.
 */
public class DeflateDecodingStream extends ChecksumInputStream
{
	/**
	 * @param readHeader whether to read the header now; otherwise {@link #readHeader()} reads it.
	 */
	public DeflateDecodingStream(InputStream source, boolean readHeader) throws IOException
	{
		super(source);
		crc = new ChecksumSink(new RunningChecksum());
		if (readHeader)
		{
			readHeader();
		}
	}

	/**
	 * A raw stream holds the deflate data only: the same as {@link #setNowrap(boolean)}.
	 */
	public void setRaw(boolean raw)
	{
		setNowrap(raw);
	}

	public void readHeader() throws IOException
	{
		if (!nowrap)
		{
			new DeflateHeaderParser().readFrom(source);
		}
	}

	@Override
	protected void finishStream() throws IOException
	{
		if (!nowrap)
		{
			byte[] footer = readFooter(4);
			storedCrc = (footer[0] & 0xFF) << 24 | (footer[1] & 0xFF) << 16 | (footer[2] & 0xFF) << 8 | (footer[3] & 0xFF);
		}
	}
}
