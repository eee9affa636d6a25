package DordeNor;

/**
 * The Rijndael block function on blocks of 16, 20, 24, 28 or 32 bytes and keys of 16 to 32 bytes: key
 * expansion into round keys and the encryption and decryption of one block. AES is its 16-byte block.
 */
final class BlockCipherTable
{
	static final int DEFAULT_KEY_SIZE = 16;

	private static final byte[] SBOX = new byte[256];
	private static final byte[] INVERSE_SBOX = new byte[256];

	static
	{
		// S-box from the multiplicative inverse in GF(2^8) followed by the affine transformation
		int p = 1, q = 1;
		do
		{
			p = p ^ ((p << 1) & 0xff) ^ ((p & 0x80) != 0 ? 0x1b : 0);
			q ^= q << 1;
			q ^= q << 2;
			q ^= q << 4;
			q &= 0xff;
			if ((q & 0x80) != 0)
			{
				q ^= 0x09;
			}
			int x = q ^ rotl8(q, 1) ^ rotl8(q, 2) ^ rotl8(q, 3) ^ rotl8(q, 4) ^ 0x63;
			SBOX[p] = (byte)x;
		}
		while (p != 1);
		SBOX[0] = 0x63;
		for (int i = 0; i < 256; i++)
		{
			INVERSE_SBOX[SBOX[i] & 0xff] = (byte)i;
		}
	}

	private BlockCipherTable()
	{
	}

	private static int rotl8(int x, int shift)
	{
		return ((x << shift) | (x >>> (8 - shift))) & 0xff;
	}

	private static int times2(int x)
	{
		return ((x << 1) ^ ((x & 0x80) != 0 ? 0x1b : 0)) & 0xff;
	}

	private static int multiply(int a, int b)
	{
		int result = 0;
		while (b != 0)
		{
			if ((b & 1) != 0)
			{
				result ^= a;
			}
			a = times2(a);
			b >>>= 1;
		}
		return result;
	}

	private static int subWord(int w)
	{
		return ((SBOX[(w >>> 24) & 0xff] & 0xff) << 24) | ((SBOX[(w >>> 16) & 0xff] & 0xff) << 16)
			| ((SBOX[(w >>> 8) & 0xff] & 0xff) << 8) | (SBOX[w & 0xff] & 0xff);
	}

	/**
	 * Expands the key for the block size (bytes) into the round keys for encryption and, in reverse round
	 * order, for decryption (each array at least 120 words); returns the number of rounds.
	 */
	static int expandKey(byte[] key, int blockBytes, int[] encryptKeys, int[] decryptKeys)
	{
		int nk = key.length / 4;
		int nb = blockBytes / 4;
		if (key.length % 4 != 0 || nk < 4 || nk > 8 || blockBytes % 4 != 0 || nb < 4 || nb > 8)
		{
			throw new CryptoOpException(311, "Invalid key or block size.");
		}
		int rounds = Math.max(nk, nb) + 6;
		int words = nb * (rounds + 1);
		for (int i = 0; i < nk; i++)
		{
			encryptKeys[i] = ((key[4 * i] & 0xff) << 24) | ((key[4 * i + 1] & 0xff) << 16) | ((key[4 * i + 2] & 0xff) << 8) | (key[4 * i + 3] & 0xff);
		}
		int rcon = 1;
		for (int i = nk; i < words; i++)
		{
			int temp = encryptKeys[i - 1];
			if (i % nk == 0)
			{
				temp = subWord((temp << 8) | (temp >>> 24)) ^ (rcon << 24);
				rcon = times2(rcon);
			}
			else if (nk > 6 && i % nk == 4)
			{
				temp = subWord(temp);
			}
			encryptKeys[i] = encryptKeys[i - nk] ^ temp;
		}
		for (int round = 0; round <= rounds; round++)
		{
			System.arraycopy(encryptKeys, nb * round, decryptKeys, nb * (rounds - round), nb);
		}
		return rounds;
	}

	private static void addRoundKey(byte[] state, int[] keys, int round, int nb)
	{
		for (int c = 0; c < nb; c++)
		{
			int w = keys[nb * round + c];
			state[4 * c] ^= (byte)(w >>> 24);
			state[4 * c + 1] ^= (byte)(w >>> 16);
			state[4 * c + 2] ^= (byte)(w >>> 8);
			state[4 * c + 3] ^= (byte)w;
		}
	}

	private static void shiftRows(byte[] state, int nb, boolean inverse)
	{
		int[] shifts = nb == 8 ? new int[] { 0, 1, 3, 4 } : nb == 7 ? new int[] { 0, 1, 2, 4 } : new int[] { 0, 1, 2, 3 };
		byte[] copy = state.clone();
		for (int r = 1; r < 4; r++)
		{
			for (int c = 0; c < nb; c++)
			{
				int from = inverse ? (c - shifts[r] + nb) % nb : (c + shifts[r]) % nb;
				state[4 * c + r] = copy[4 * from + r];
			}
		}
	}

	private static void mixColumns(byte[] state, int nb, boolean inverse)
	{
		int m0 = inverse ? 14 : 2, m1 = inverse ? 11 : 3, m2 = inverse ? 13 : 1, m3 = inverse ? 9 : 1;
		for (int c = 0; c < nb; c++)
		{
			int a0 = state[4 * c] & 0xff, a1 = state[4 * c + 1] & 0xff, a2 = state[4 * c + 2] & 0xff, a3 = state[4 * c + 3] & 0xff;
			state[4 * c] = (byte)(multiply(a0, m0) ^ multiply(a1, m1) ^ multiply(a2, m2) ^ multiply(a3, m3));
			state[4 * c + 1] = (byte)(multiply(a0, m3) ^ multiply(a1, m0) ^ multiply(a2, m1) ^ multiply(a3, m2));
			state[4 * c + 2] = (byte)(multiply(a0, m2) ^ multiply(a1, m3) ^ multiply(a2, m0) ^ multiply(a3, m1));
			state[4 * c + 3] = (byte)(multiply(a0, m1) ^ multiply(a1, m2) ^ multiply(a2, m3) ^ multiply(a3, m0));
		}
	}

	/**
	 * Encrypts the first block bytes of the buffer in place.
	 */
	static void cryptBlock(byte[] block, int[] encryptKeys, int rounds, int blockBytes)
	{
		int nb = blockBytes / 4;
		byte[] state = new byte[blockBytes];
		System.arraycopy(block, 0, state, 0, blockBytes);
		addRoundKey(state, encryptKeys, 0, nb);
		for (int round = 1; round <= rounds; round++)
		{
			for (int i = 0; i < blockBytes; i++)
			{
				state[i] = SBOX[state[i] & 0xff];
			}
			shiftRows(state, nb, false);
			if (round != rounds)
			{
				mixColumns(state, nb, false);
			}
			addRoundKey(state, encryptKeys, round, nb);
		}
		System.arraycopy(state, 0, block, 0, blockBytes);
	}

	/**
	 * Decrypts the first block bytes of the buffer in place with the decryption round keys.
	 */
	static void inverseBlock(byte[] block, int[] decryptKeys, int rounds, int blockBytes)
	{
		int nb = blockBytes / 4;
		byte[] state = new byte[blockBytes];
		System.arraycopy(block, 0, state, 0, blockBytes);
		addRoundKey(state, decryptKeys, 0, nb);
		for (int round = 1; round <= rounds; round++)
		{
			shiftRows(state, nb, true);
			for (int i = 0; i < blockBytes; i++)
			{
				state[i] = INVERSE_SBOX[state[i] & 0xff];
			}
			addRoundKey(state, decryptKeys, round, nb);
			if (round != rounds)
			{
				mixColumns(state, nb, true);
			}
		}
		System.arraycopy(state, 0, block, 0, blockBytes);
	}
}
