package DordeNor;

/**
 * The CRC-32 step of ZIP (polynomial 0xEDB88320) on one byte, without the final inversion.
 */
final class Crc32
{
	private static final int[] TABLE = new int[256];

	static
	{
		for (int n = 0; n < 256; n++)
		{
			int c = n;
			for (int k = 0; k < 8; k++)
			{
				c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
			}
			TABLE[n] = c;
		}
	}

	private Crc32()
	{
	}

	static int update(int crc, byte value)
	{
		return TABLE[(crc ^ value) & 0xff] ^ (crc >>> 8);
	}
}
