package DordeNor;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

/**
 * Writes a gzip stream (RFC 1952): a header without optional fields, the deflate data,
 * and a trailer with the CRC-32 and the length of the data.
 */
public class GzipEncodingStream extends CompressingOutputStream
{
	private static final byte[] GZIP_HEADER = { 0x1F, (byte) 0x8B, 8, 0, 0, 0, 0, 0, 0, (byte) 0xFF };

	private final CRC32 crc = new CRC32();
	private long length = 0;

	public GzipEncodingStream(OutputStream stream)
	{
		super(stream);
	}

	@Override
	public void write(byte[] bytes, int off, int len) throws IOException
	{
		super.write(bytes, off, len);
		crc.update(bytes, off, len);
		length += len;
	}

	@Override
	protected void writeHeader() throws IOException
	{
		target.writeBytes(GZIP_HEADER, 0, GZIP_HEADER.length);
	}

	@Override
	protected void writeTrailer() throws IOException
	{
		long value = crc.getValue();
		byte[] trailer = new byte[8];
		for (int i = 0; i < 4; i++)
		{
			trailer[i] = (byte) (value >> (8 * i));
			trailer[4 + i] = (byte) (length >> (8 * i));
		}
		target.writeBytes(trailer, 0, trailer.length);
	}
}
