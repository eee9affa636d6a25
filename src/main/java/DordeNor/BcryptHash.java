package DordeNor;

import java.math.BigInteger;

/**
 * The bcrypt_hash function of bcrypt_pbkdf (OpenBSD), which OpenSSH uses to derive the keys of its
 * private key files: Blowfish set up from the hashed salt and password, then encrypting
 * "OxychromaticBlowfishSwatDynamite" 64 times. The same state, keyed by {@link #blowfish(byte[])}, is
 * the Blowfish block function.
 */
final class BcryptHash
{
	private static final int[] INITIAL_P = new int[18];
	private static final int[][] INITIAL_S = new int[4][256];

	static
	{
		// Blowfish starts from the hex digits of the fraction of pi: P then the four S-boxes.
		int words = 18 + 4 * 256;
		int bits = words * 32 + 64;
		BigInteger one = BigInteger.ONE.shiftLeft(bits);
		BigInteger pi = arctangentInverse(5, one).shiftLeft(4).subtract(arctangentInverse(239, one).shiftLeft(2));
		BigInteger fraction = pi.subtract(pi.shiftRight(bits).shiftLeft(bits)).shiftRight(64);
		for (int i = 0; i < words; i++)
		{
			int word = fraction.shiftRight((words - 1 - i) * 32).intValue();
			if (i < 18)
			{
				INITIAL_P[i] = word;
			}
			else
			{
				INITIAL_S[(i - 18) / 256][(i - 18) % 256] = word;
			}
		}
	}

	private BcryptHash()
	{
	}

	/**
	 * atan(1/x), scaled by one.
	 */
	private static BigInteger arctangentInverse(int x, BigInteger one)
	{
		BigInteger power = one.divide(BigInteger.valueOf(x));
		BigInteger square = BigInteger.valueOf((long)x * x);
		BigInteger sum = power;
		for (int k = 1; power.signum() != 0; k++)
		{
			power = power.divide(square);
			BigInteger term = power.divide(BigInteger.valueOf(2 * k + 1));
			sum = (k % 2 == 0) ? sum.add(term) : sum.subtract(term);
		}
		return sum;
	}

	private final int[] p = INITIAL_P.clone();
	private final int[][] s = new int[4][];
	private int streamPosition;

	private int f(int x)
	{
		return ((s[0][x >>> 24] + s[1][(x >>> 16) & 0xff]) ^ s[2][(x >>> 8) & 0xff]) + s[3][x & 0xff];
	}

	private void encipher(int[] block, int offset)
	{
		int left = block[offset] ^ p[0];
		int right = block[offset + 1];
		for (int round = 1; round <= 16; round += 2)
		{
			right ^= f(left) ^ p[round];
			left ^= f(right) ^ p[round + 1];
		}
		block[offset] = right ^ p[17];
		block[offset + 1] = left;
	}

	private void decipher(int[] block, int offset)
	{
		int right = block[offset] ^ p[17];
		int left = block[offset + 1];
		for (int round = 15; round >= 1; round -= 2)
		{
			left ^= f(right) ^ p[round + 1];
			right ^= f(left) ^ p[round];
		}
		block[offset] = left ^ p[0];
		block[offset + 1] = right;
	}

	/**
	 * Blowfish with the key schedule of the key (any length up to 72 bytes).
	 */
	static BcryptHash blowfish(byte[] key)
	{
		BcryptHash state = new BcryptHash();
		for (int i = 0; i < 4; i++)
		{
			state.s[i] = INITIAL_S[i].clone();
		}
		state.expand(null, key);
		return state;
	}

	/**
	 * Encrypts or decrypts the 8-byte block at the offset in place.
	 */
	void processBlock(byte[] data, int offset, boolean encrypt)
	{
		int[] block = new int[2];
		for (int i = 0; i < 8; i++)
		{
			block[i / 4] = (block[i / 4] << 8) | (data[offset + i] & 0xff);
		}
		if (encrypt)
		{
			encipher(block, 0);
		}
		else
		{
			decipher(block, 0);
		}
		for (int i = 0; i < 8; i++)
		{
			data[offset + i] = (byte)(block[i / 4] >>> (24 - 8 * (i % 4)));
		}
	}

	private int streamToWord(byte[] data)
	{
		int word = 0;
		for (int i = 0; i < 4; i++)
		{
			word = (word << 8) | (data[streamPosition] & 0xff);
			streamPosition = (streamPosition + 1) % data.length;
		}
		return word;
	}

	/**
	 * Mixes the key into P, then encrypts the data stream (or zeros when there is none) through P and the
	 * S-boxes.
	 */
	private void expand(byte[] data, byte[] key)
	{
		streamPosition = 0;
		for (int i = 0; i < 18; i++)
		{
			p[i] ^= streamToWord(key);
		}
		streamPosition = 0;
		int[] block = new int[2];
		for (int i = 0; i < 18; i += 2)
		{
			mix(block, data);
			p[i] = block[0];
			p[i + 1] = block[1];
		}
		for (int box = 0; box < 4; box++)
		{
			for (int k = 0; k < 256; k += 2)
			{
				mix(block, data);
				s[box][k] = block[0];
				s[box][k + 1] = block[1];
			}
		}
	}

	private void mix(int[] block, byte[] data)
	{
		if (data != null)
		{
			block[0] ^= streamToWord(data);
			block[1] ^= streamToWord(data);
		}
		encipher(block, 0);
	}

	/**
	 * bcrypt_hash of the SHA-512 hashes of the password and the salt, 32 bytes into the output.
	 */
	static void hash(byte[] sha2pass, byte[] sha2salt, byte[] output)
	{
		BcryptHash state = new BcryptHash();
		for (int i = 0; i < 4; i++)
		{
			state.s[i] = INITIAL_S[i].clone();
		}
		state.expand(sha2salt, sha2pass);
		for (int i = 0; i < 64; i++)
		{
			state.expand(null, sha2salt);
			state.expand(null, sha2pass);
		}
		byte[] text = "OxychromaticBlowfishSwatDynamite".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
		int[] data = new int[8];
		state.streamPosition = 0;
		for (int i = 0; i < 8; i++)
		{
			data[i] = state.streamToWord(text);
		}
		for (int i = 0; i < 64; i++)
		{
			for (int block = 0; block < 8; block += 2)
			{
				state.encipher(data, block);
			}
		}
		for (int i = 0; i < 8; i++)
		{
			output[4 * i + 3] = (byte)(data[i] >>> 24);
			output[4 * i + 2] = (byte)(data[i] >>> 16);
			output[4 * i + 1] = (byte)(data[i] >>> 8);
			output[4 * i] = (byte)data[i];
		}
	}
}
