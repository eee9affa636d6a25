package DordeNor;

import java.io.ByteArrayOutputStream;

/**
 * Collects output bytes, and bit fields packed least significant bit first as
 * deflate packs them.
 */
class BitWriter extends ByteArrayOutputStream
{
	private int bitBuffer;
	private int bitCount;

	/**
	 * Writes the low <code>count</code> bits of <code>value</code>.
	 */
	public void writeBits(int value, int count)
	{
		bitBuffer |= (value & ((1 << count) - 1)) << bitCount;
		bitCount += count;
		while (bitCount >= 8)
		{
			write(bitBuffer);
			bitBuffer >>>= 8;
			bitCount -= 8;
		}
	}

	/**
	 * Pads the pending bits with zeros up to the next byte boundary.
	 */
	public void alignToByte()
	{
		if (bitCount > 0)
		{
			write(bitBuffer);
		}
		bitBuffer = 0;
		bitCount = 0;
	}

	/**
	 * Writes whole bytes, after the pending bits.
	 */
	public void writeBytes(byte[] bytes, int off, int len)
	{
		alignToByte();
		write(bytes, off, len);
	}
}
