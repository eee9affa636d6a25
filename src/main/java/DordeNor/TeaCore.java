package DordeNor;

/**
 * The TEA (variant 0) and XTEA (variant 1) block functions on 8-byte blocks with a 128-bit key, big-endian.
 */
final class TeaCore
{
	private static final int DELTA = 0x9e3779b9;

	private TeaCore()
	{
	}

	private static int readInt(byte[] data, int offset)
	{
		return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16) | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
	}

	private static void writeInt(int value, byte[] data, int offset)
	{
		data[offset] = (byte)(value >>> 24);
		data[offset + 1] = (byte)(value >>> 16);
		data[offset + 2] = (byte)(value >>> 8);
		data[offset + 3] = (byte)value;
	}

	/**
	 * The four key words of a 16-byte key.
	 */
	static void expandKey(byte[] key, int[] words)
	{
		for (int i = 0; i < 4; i++)
		{
			words[i] = readInt(key, 4 * i);
		}
	}

	/**
	 * Encrypts the first 8 bytes of the block in the cycles.
	 */
	static void process(byte[] block, int[] key, int cycles, int variant)
	{
		int v0 = readInt(block, 0);
		int v1 = readInt(block, 4);
		int sum = 0;
		for (int i = 0; i < cycles; i++)
		{
			if (variant == 1)
			{
				v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + key[sum & 3]);
				sum += DELTA;
				v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + key[(sum >>> 11) & 3]);
			}
			else
			{
				sum += DELTA;
				v0 += ((v1 << 4) + key[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + key[1]);
				v1 += ((v0 << 4) + key[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + key[3]);
			}
		}
		writeInt(v0, block, 0);
		writeInt(v1, block, 4);
	}

	/**
	 * Decrypts the first 8 bytes of the block in the cycles.
	 */
	static void inverse(byte[] block, int[] key, int cycles, int variant)
	{
		int v0 = readInt(block, 0);
		int v1 = readInt(block, 4);
		int sum = DELTA * cycles;
		for (int i = 0; i < cycles; i++)
		{
			if (variant == 1)
			{
				v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + key[(sum >>> 11) & 3]);
				sum -= DELTA;
				v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + key[sum & 3]);
			}
			else
			{
				v1 -= ((v0 << 4) + key[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + key[3]);
				v0 -= ((v1 << 4) + key[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + key[1]);
				sum -= DELTA;
			}
		}
		writeInt(v0, block, 0);
		writeInt(v1, block, 4);
	}
}
