package DordeNor;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes a stream on and writes the headers, then every byte read, to a part of a log.
 */
class DumpingStream extends FilterInputStream
{
	private final SigningKeys log;
	private final String extension;

	DumpingStream(InputStream in, SigningKeys log, String extension, String headers)
	{
		super(in);
		this.log = log;
		this.extension = extension;
		byte[] text = CodecUtil.getBytes(headers);
		log.log(extension, text, 0, text.length);
	}

	@Override
	public int read() throws IOException
	{
		int b = in.read();
		if (b >= 0)
		{
			log.log(extension, new byte[] { (byte)b }, 0, 1);
		}
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		int n = in.read(buffer, offset, length);
		if (n > 0)
		{
			log.log(extension, buffer, offset, n);
		}
		return n;
	}
}
