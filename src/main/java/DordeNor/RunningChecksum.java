package DordeNor;

import java.util.zip.Adler32;

/**
 * The Adler-32 checksum of the data written so far, as zlib's trailer holds it.
 */
class RunningChecksum extends Adler32
{
	/**
	 * Returns the checksum as four bytes, most significant first.
	 */
	public byte[] toBytes()
	{
		long value = getValue();
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}
}
