package DordeNor;

/**
 * Encodes and decodes integers of a given byte length.
 */
abstract class ByteAccess
{
	public abstract void encode(long value, byte[] buffer, int offset, int length);

	public abstract long decode(byte[] buffer, int offset, int length);
}
