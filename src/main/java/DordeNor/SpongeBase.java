package DordeNor;

/**
 * The Keccak sponge (FIPS 202) with SHA-3 padding: SHA3-512 (rate 72 bytes) unless a subclass sets
 * {@link #hashBits} and {@link #rateBytes}. The state is 5 x 5 lanes, lane x + 5y at state[x][y].
 */
public class SpongeBase extends SecureContext
{
	private static final long[] ROUND_CONSTANTS = {
		0x0000000000000001L, 0x0000000000008082L, 0x800000000000808aL, 0x8000000080008000L, 0x000000000000808bL,
		0x0000000080000001L, 0x8000000080008081L, 0x8000000000008009L, 0x000000000000008aL, 0x0000000000000088L,
		0x0000000080008009L, 0x000000008000000aL, 0x000000008000808bL, 0x800000000000008bL, 0x8000000000008089L,
		0x8000000000008003L, 0x8000000000008002L, 0x8000000000000080L, 0x000000000000800aL, 0x800000008000000aL,
		0x8000000080008081L, 0x8000000000008080L, 0x0000000080000001L, 0x8000000080008008L };

	private static final int[][] ROTATIONS = {
		{ 0, 36, 3, 41, 18 }, { 1, 44, 10, 45, 2 }, { 62, 6, 43, 15, 61 }, { 28, 55, 25, 21, 56 }, { 27, 20, 39, 8, 14 } };

	protected int hashBits = 512;
	protected int rateBytes = 72;
	protected long[][] state = new long[5][5];
	protected byte[] buffer = new byte[200];
	protected int bufferLength = 0;
	protected byte[] output;

	public SpongeBase()
	{
		try
		{
			reset();
		}
		catch (Exception ex)
		{
		}
	}

	@Override
	public void reset() throws CryptoException
	{
		state = new long[5][5];
		bufferLength = 0;
		digestBits = hashBits;
	}

	/**
	 * Copies the computation so far to another sponge.
	 */
	protected void copyState(SpongeBase other)
	{
		other.hashBits = hashBits;
		other.rateBytes = rateBytes;
		other.digestBits = digestBits;
		other.state = new long[5][];
		for (int x = 0; x < 5; x++)
		{
			other.state[x] = state[x].clone();
		}
		other.buffer = buffer.clone();
		other.bufferLength = bufferLength;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		SpongeBase copy = new SpongeBase();
		copyState(copy);
		return copy;
	}

	@Override
	protected void update(byte[] buf, int offset, int len)
	{
		while (len > 0)
		{
			int take = Math.min(len, rateBytes - bufferLength);
			System.arraycopy(buf, offset, buffer, bufferLength, take);
			bufferLength += take;
			offset += take;
			len -= take;
			if (bufferLength == rateBytes)
			{
				absorb(CodecUtil.copyRange(buffer, 0, rateBytes), rateBytes);
				bufferLength = 0;
			}
		}
	}

	/**
	 * XORs each block of the data into the state and permutes it.
	 */
	protected void absorb(byte[] data, int blockLength)
	{
		for (int offset = 0; offset + blockLength <= data.length; offset += blockLength)
		{
			for (int k = 0; k < blockLength / 8; k++)
			{
				long lane = 0;
				for (int i = 7; i >= 0; i--)
				{
					lane = (lane << 8) | (data[offset + 8 * k + i] & 0xff);
				}
				state[k % 5][k / 5] ^= lane;
			}
			permute();
		}
	}

	private void permute()
	{
		long[] c = new long[5];
		long[][] b = new long[5][5];
		for (int round = 0; round < 24; round++)
		{
			for (int x = 0; x < 5; x++)
			{
				c[x] = state[x][0] ^ state[x][1] ^ state[x][2] ^ state[x][3] ^ state[x][4];
			}
			for (int x = 0; x < 5; x++)
			{
				long d = c[(x + 4) % 5] ^ Long.rotateLeft(c[(x + 1) % 5], 1);
				for (int y = 0; y < 5; y++)
				{
					state[x][y] ^= d;
				}
			}
			for (int x = 0; x < 5; x++)
			{
				for (int y = 0; y < 5; y++)
				{
					b[y][(2 * x + 3 * y) % 5] = Long.rotateLeft(state[x][y], ROTATIONS[x][y]);
				}
			}
			for (int x = 0; x < 5; x++)
			{
				for (int y = 0; y < 5; y++)
				{
					state[x][y] = b[x][y] ^ (~b[(x + 1) % 5][y] & b[(x + 2) % 5][y]);
				}
			}
			state[0][0] ^= ROUND_CONSTANTS[round];
		}
	}

	@Override
	protected byte[] digest()
	{
		return computeDigest();
	}

	/**
	 * Pads what is buffered with the SHA-3 suffix and squeezes the hash.
	 */
	protected byte[] computeDigest()
	{
		byte[] last = new byte[rateBytes];
		System.arraycopy(buffer, 0, last, 0, bufferLength);
		last[bufferLength] ^= 0x06;
		last[rateBytes - 1] ^= (byte)0x80;
		absorb(last, rateBytes);
		output = new byte[hashBits / 8];
		for (int index = 0; index < output.length;)
		{
			for (int k = 0; k < rateBytes / 8 && index < output.length; k++)
			{
				long lane = state[k % 5][k / 5];
				for (int i = 0; i < 8 && index < output.length; i++)
				{
					output[index++] = (byte)(lane >>> (8 * i));
				}
			}
			if (index < output.length)
			{
				permute();
			}
		}
		return output;
	}
}
