package DordeNor;

import java.util.zip.Checksum;

/**
 * A {@link ByteStream} that runs a checksum over the bytes written to it; the
 * checksum is its value.
 */
class ChecksumSink implements ByteStream
{
	private final Checksum checksum;

	public ChecksumSink(Checksum checksum)
	{
		this.checksum = checksum;
	}

	@Override
	public void write(byte[] buf, int off, int len)
	{
		checksum.update(buf, off, len);
	}

	@Override
	public long getLength()
	{
		return checksum.getValue();
	}
}
