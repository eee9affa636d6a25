package DordeNor;

/**
 * The Twofish block function (Schneier et al., 1998) on 16-byte blocks with keys of up to 32 bytes: the
 * 40 round subkeys and the four key-dependent S-box tables (with the MDS matrix folded in), and the
 * decryption ({@link #decryptBlock}) and encryption ({@link #encryptBlock}) of one block.
 */
final class TwofishCore
{
	private static final int[][] Q0_TABLES = {
		{ 0x8, 0x1, 0x7, 0xd, 0x6, 0xf, 0x3, 0x2, 0x0, 0xb, 0x5, 0x9, 0xe, 0xc, 0xa, 0x4 },
		{ 0xe, 0xc, 0xb, 0x8, 0x1, 0x2, 0x3, 0x5, 0xf, 0x4, 0xa, 0x6, 0x7, 0x0, 0x9, 0xd },
		{ 0xb, 0xa, 0x5, 0xe, 0x6, 0xd, 0x9, 0x0, 0xc, 0x8, 0xf, 0x3, 0x2, 0x4, 0x7, 0x1 },
		{ 0xd, 0x7, 0xf, 0x4, 0x1, 0x2, 0x6, 0xe, 0x9, 0xb, 0x3, 0x0, 0x8, 0x5, 0xc, 0xa } };

	private static final int[][] Q1_TABLES = {
		{ 0x2, 0x8, 0xb, 0xd, 0xf, 0x7, 0x6, 0xe, 0x3, 0x1, 0x9, 0x4, 0x0, 0xa, 0xc, 0x5 },
		{ 0x1, 0xe, 0x2, 0xb, 0x4, 0xc, 0x3, 0x7, 0x6, 0xd, 0xa, 0x5, 0xf, 0x9, 0x0, 0x8 },
		{ 0x4, 0xc, 0x7, 0x5, 0x1, 0x6, 0x9, 0xa, 0x0, 0xe, 0xd, 0x8, 0x2, 0xb, 0x3, 0xf },
		{ 0xb, 0x9, 0x5, 0x1, 0xc, 0x3, 0xd, 0xe, 0x6, 0x4, 0x7, 0xf, 0x2, 0x0, 0x8, 0xa } };

	private static final int[][] MDS = {
		{ 0x01, 0xef, 0x5b, 0x5b }, { 0x5b, 0xef, 0xef, 0x01 }, { 0xef, 0x5b, 0x01, 0xef }, { 0xef, 0x01, 0xef, 0x5b } };

	private static final int[][] RS = {
		{ 0x01, 0xa4, 0x55, 0x87, 0x5a, 0x58, 0xdb, 0x9e }, { 0xa4, 0x56, 0x82, 0xf3, 0x1e, 0xc6, 0x68, 0xe5 },
		{ 0x02, 0xa1, 0xfc, 0xc1, 0x47, 0xae, 0x3d, 0x19 }, { 0xa4, 0x55, 0x87, 0x5a, 0x58, 0xdb, 0x9e, 0x03 } };

	private static final int[] Q0 = new int[256];
	private static final int[] Q1 = new int[256];

	static
	{
		for (int x = 0; x < 256; x++)
		{
			Q0[x] = permutation(x, Q0_TABLES);
			Q1[x] = permutation(x, Q1_TABLES);
		}
	}

	private TwofishCore()
	{
	}

	private static int ror4(int x)
	{
		return ((x >>> 1) | (x << 3)) & 0xf;
	}

	private static int permutation(int x, int[][] t)
	{
		int a = x >>> 4, b = x & 0xf;
		int a1 = a ^ b, b1 = (a ^ ror4(b) ^ (8 * a)) & 0xf;
		int a2 = t[0][a1], b2 = t[1][b1];
		int a3 = a2 ^ b2, b3 = (a2 ^ ror4(b2) ^ (8 * a2)) & 0xf;
		return (t[3][b3] << 4) | t[2][a3];
	}

	private static int multiply(int a, int b, int polynomial)
	{
		int result = 0;
		while (b != 0)
		{
			if ((b & 1) != 0)
			{
				result ^= a;
			}
			a <<= 1;
			if ((a & 0x100) != 0)
			{
				a ^= polynomial;
			}
			b >>>= 1;
		}
		return result;
	}

	/**
	 * The byte at the position of the word after the q permutations and the key bytes of h.
	 */
	private static int chain(int y, int position, int[] keyWords, int k)
	{
		if (k == 4)
		{
			y = (position == 0 || position == 3 ? Q1[y] : Q0[y]) ^ ((keyWords[3] >>> (8 * position)) & 0xff);
		}
		if (k >= 3)
		{
			y = (position < 2 ? Q1[y] : Q0[y]) ^ ((keyWords[2] >>> (8 * position)) & 0xff);
		}
		int l1 = (keyWords[1] >>> (8 * position)) & 0xff;
		int l0 = (keyWords[0] >>> (8 * position)) & 0xff;
		switch (position)
		{
			case 0:
				return Q1[Q0[Q0[y] ^ l1] ^ l0];
			case 1:
				return Q0[Q0[Q1[y] ^ l1] ^ l0];
			case 2:
				return Q1[Q1[Q0[y] ^ l1] ^ l0];
			default:
				return Q0[Q1[Q1[y] ^ l1] ^ l0];
		}
	}

	/**
	 * The MDS column of the position times the byte, as a little-endian word.
	 */
	private static int mdsColumn(int position, int value)
	{
		int word = 0;
		for (int row = 0; row < 4; row++)
		{
			word |= multiply(MDS[row][position], value, 0x169) << (8 * row);
		}
		return word;
	}

	private static int h(int x, int[] keyWords, int k)
	{
		int word = 0;
		for (int position = 0; position < 4; position++)
		{
			word ^= mdsColumn(position, chain((x >>> (8 * position)) & 0xff, position, keyWords, k));
		}
		return word;
	}

	/**
	 * Expands the key into the 40 subkeys and the 4 x 256 S-box tables.
	 */
	static void expandKey(byte[] key, int[] subkeys, int[] tables)
	{
		int k = key.length <= 16 ? 2 : key.length <= 24 ? 3 : 4;
		byte[] padded = new byte[8 * k];
		System.arraycopy(key, 0, padded, 0, Math.min(key.length, padded.length));
		int[] even = new int[k];
		int[] odd = new int[k];
		int[] sbox = new int[k];
		for (int i = 0; i < k; i++)
		{
			even[i] = readInt(padded, 8 * i);
			odd[i] = readInt(padded, 8 * i + 4);
			int s = 0;
			for (int row = 0; row < 4; row++)
			{
				int value = 0;
				for (int column = 0; column < 8; column++)
				{
					value ^= multiply(RS[row][column], padded[8 * i + column] & 0xff, 0x14d);
				}
				s |= value << (8 * row);
			}
			sbox[k - 1 - i] = s;
		}
		for (int i = 0; i < 20; i++)
		{
			int a = h(2 * i * 0x01010101, even, k);
			int b = Integer.rotateLeft(h((2 * i + 1) * 0x01010101, odd, k), 8);
			subkeys[2 * i] = a + b;
			subkeys[2 * i + 1] = Integer.rotateLeft(a + 2 * b, 9);
		}
		for (int position = 0; position < 4; position++)
		{
			for (int value = 0; value < 256; value++)
			{
				tables[256 * position + value] = mdsColumn(position, chain(value, position, sbox, k));
			}
		}
	}

	private static int g(int x, int[] tables)
	{
		return tables[x & 0xff] ^ tables[256 + ((x >>> 8) & 0xff)] ^ tables[512 + ((x >>> 16) & 0xff)] ^ tables[768 + (x >>> 24)];
	}

	private static int readInt(byte[] data, int offset)
	{
		return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8) | ((data[offset + 2] & 0xff) << 16) | ((data[offset + 3] & 0xff) << 24);
	}

	private static void writeInt(int value, byte[] data, int offset)
	{
		data[offset] = (byte)value;
		data[offset + 1] = (byte)(value >>> 8);
		data[offset + 2] = (byte)(value >>> 16);
		data[offset + 3] = (byte)(value >>> 24);
	}

	/**
	 * Encrypts the first 16 bytes of the block in place.
	 */
	static void encryptBlock(byte[] block, int[] subkeys, int[] tables)
	{
		int x0 = readInt(block, 0) ^ subkeys[0];
		int x1 = readInt(block, 4) ^ subkeys[1];
		int x2 = readInt(block, 8) ^ subkeys[2];
		int x3 = readInt(block, 12) ^ subkeys[3];
		for (int r = 0; r < 16; r += 2)
		{
			int t0 = g(x0, tables);
			int t1 = g(Integer.rotateLeft(x1, 8), tables);
			x2 = Integer.rotateRight(x2 ^ (t0 + t1 + subkeys[8 + 2 * r]), 1);
			x3 = Integer.rotateLeft(x3, 1) ^ (t0 + 2 * t1 + subkeys[9 + 2 * r]);
			t0 = g(x2, tables);
			t1 = g(Integer.rotateLeft(x3, 8), tables);
			x0 = Integer.rotateRight(x0 ^ (t0 + t1 + subkeys[10 + 2 * r]), 1);
			x1 = Integer.rotateLeft(x1, 1) ^ (t0 + 2 * t1 + subkeys[11 + 2 * r]);
		}
		writeInt(x2 ^ subkeys[4], block, 0);
		writeInt(x3 ^ subkeys[5], block, 4);
		writeInt(x0 ^ subkeys[6], block, 8);
		writeInt(x1 ^ subkeys[7], block, 12);
	}

	/**
	 * Decrypts the first 16 bytes of the block in place.
	 */
	static void decryptBlock(byte[] block, int[] subkeys, int[] tables)
	{
		int x2 = readInt(block, 0) ^ subkeys[4];
		int x3 = readInt(block, 4) ^ subkeys[5];
		int x0 = readInt(block, 8) ^ subkeys[6];
		int x1 = readInt(block, 12) ^ subkeys[7];
		for (int r = 14; r >= 0; r -= 2)
		{
			int t0 = g(x2, tables);
			int t1 = g(Integer.rotateLeft(x3, 8), tables);
			x0 = Integer.rotateLeft(x0, 1) ^ (t0 + t1 + subkeys[10 + 2 * r]);
			x1 = Integer.rotateRight(x1 ^ (t0 + 2 * t1 + subkeys[11 + 2 * r]), 1);
			t0 = g(x0, tables);
			t1 = g(Integer.rotateLeft(x1, 8), tables);
			x2 = Integer.rotateLeft(x2, 1) ^ (t0 + t1 + subkeys[8 + 2 * r]);
			x3 = Integer.rotateRight(x3 ^ (t0 + 2 * t1 + subkeys[9 + 2 * r]), 1);
		}
		writeInt(x0 ^ subkeys[0], block, 0);
		writeInt(x1 ^ subkeys[1], block, 4);
		writeInt(x2 ^ subkeys[2], block, 8);
		writeInt(x3 ^ subkeys[3], block, 12);
	}
}
