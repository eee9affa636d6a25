package DordeNor;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Reads a gzip stream (RFC 1952): its header, the deflate data, and the trailer whose
 * CRC-32 is checked against the data read when the stream is closed.
 */
public class GzipDecodingStream extends ChecksumInputStream
{
	public GzipDecodingStream(InputStream source)
	{
		super(source);
		crc = new ChecksumSink(new CRC32());
	}

	/**
	 * Reads the header from the source. The format has no use for the passphrase.
	 */
	public void readHeader(String passphrase) throws IOException
	{
		if (!nowrap)
		{
			new GzipHeaderParser().readFrom(source);
		}
	}

	@Override
	protected void finishStream() throws IOException
	{
		if (!nowrap)
		{
			byte[] footer = readFooter(8);
			storedCrc = (footer[0] & 0xFF) | (footer[1] & 0xFF) << 8 | (footer[2] & 0xFF) << 16 | (footer[3] & 0xFF) << 24;
		}
	}
}
