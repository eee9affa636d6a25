package DordeNor;

/**
 * The ChaCha20 keystream (RFC 8439): the state from the key, the nonce (12 bytes with a 32-bit counter, or
 * 8 bytes with a 64-bit counter) and the counter, and the XOR of data with the keystream.
 */
final class SalsaCore
{
	private SalsaCore()
	{
	}

	private static int readInt(byte[] data, int offset)
	{
		return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8) | ((data[offset + 2] & 0xff) << 16) | ((data[offset + 3] & 0xff) << 24);
	}

	static void setup(int[] state, byte[] key, byte[] nonce, long counter)
	{
		state[0] = 0x61707865;
		state[1] = 0x3320646e;
		state[2] = 0x79622d32;
		state[3] = 0x6b206574;
		for (int i = 0; i < 8; i++)
		{
			state[4 + i] = readInt(key, 4 * i);
		}
		if (nonce.length == 12)
		{
			state[12] = (int)counter;
			for (int i = 0; i < 3; i++)
			{
				state[13 + i] = readInt(nonce, 4 * i);
			}
		}
		else
		{
			state[12] = (int)counter;
			state[13] = (int)(counter >>> 32);
			state[14] = readInt(nonce, 0);
			state[15] = readInt(nonce, 4);
		}
	}

	private static void quarterRound(int[] x, int a, int b, int c, int d)
	{
		x[a] += x[b];
		x[d] = Integer.rotateLeft(x[d] ^ x[a], 16);
		x[c] += x[d];
		x[b] = Integer.rotateLeft(x[b] ^ x[c], 12);
		x[a] += x[b];
		x[d] = Integer.rotateLeft(x[d] ^ x[a], 8);
		x[c] += x[d];
		x[b] = Integer.rotateLeft(x[b] ^ x[c], 7);
	}

	/**
	 * The next 64 keystream bytes into the block; the counter moves on.
	 */
	private static void nextBlock(int[] state, int[] keystream, byte[] block)
	{
		System.arraycopy(state, 0, keystream, 0, 16);
		for (int round = 0; round < 10; round++)
		{
			quarterRound(keystream, 0, 4, 8, 12);
			quarterRound(keystream, 1, 5, 9, 13);
			quarterRound(keystream, 2, 6, 10, 14);
			quarterRound(keystream, 3, 7, 11, 15);
			quarterRound(keystream, 0, 5, 10, 15);
			quarterRound(keystream, 1, 6, 11, 12);
			quarterRound(keystream, 2, 7, 8, 13);
			quarterRound(keystream, 3, 4, 9, 14);
		}
		for (int i = 0; i < 16; i++)
		{
			int word = keystream[i] + state[i];
			block[4 * i] = (byte)word;
			block[4 * i + 1] = (byte)(word >>> 8);
			block[4 * i + 2] = (byte)(word >>> 16);
			block[4 * i + 3] = (byte)(word >>> 24);
		}
		if (++state[12] == 0)
		{
			state[13]++;
		}
	}

	/**
	 * XORs the data with the keystream from the offset in the current block, which it refills when used up.
	 */
	static void transform(byte[] data, int[] state, int[] keystream, byte[] block, int blockOffset)
	{
		for (int i = 0; i < data.length; i++)
		{
			if (blockOffset == 0)
			{
				nextBlock(state, keystream, block);
			}
			data[i] ^= block[blockOffset];
			blockOffset = (blockOffset + 1) % 64;
		}
	}
}
