/*
 * Encrypts or decrypts a byte buffer in place as big-endian 32-bit words, mixing each word with
 * its neighbours and a 128-bit key loaded by loadKey. decrypt runs the same rounds in reverse
 * order, subtracting what encrypt added.
 */
package DordeNor;

public class Xtea extends CipherBase {
	
	/**
	 * Reads four bytes as a big-endian int, masking each byte so sign extension cannot leak into
	 * higher bits.
	 */
	private static int readInt(byte[] src, int pos) {
		int a = src[pos] << 24 & 0xFF000000;
		int b = src[pos + 1] << 16 & 0xFF0000;
		int c = src[pos + 2] << 8 & 0xFF00;
		int d = src[pos + 3] & 0xFF;
		return a | b | c | d;
	}

	private static void writeInt(int ui, byte[] dst, int pos) {
		dst[pos] = (byte) (ui >>> 24);
		dst[pos + 1] = (byte) (ui >>> 16);
		dst[pos + 2] = (byte) (ui >>> 8);
		dst[pos + 3] = (byte) ui;
	}

	/**
	 * Needs at least 16 bytes; they become four big-endian key words.
	 */
	static void loadKey(byte[] bytes, int[] key) {
		for (int i = 0; i < 4; i++) {
			key[i] = readInt(bytes, i * 4);
		}
	}

	static void encrypt(byte[] buffer, int[] key) {
		int sum, i, n, mx, z, y, e, p;
		int iv = buffer.length >>> 2;
		n = iv;
		// Fewer words get more rounds: 2 words give 6 + 26 = 32 rounds, and 13 words give 10. A
		// buffer shorter than 4 bytes makes n zero, so this division throws, and any bytes past a
		// multiple of 4 are left unchanged.
		int rounds = 6 + (52 / n);
		sum = 0;

		int DELTA = -1640531527;

		int[] v = new int[iv];

		for (i = 0; i < v.length; i++) {
			v[i] = readInt(buffer, i * 4);
		}

		z = v[n - 1];
		y = v[0];

		while (rounds-- > 0) {
			sum += DELTA;
			e = sum >>> 2 & 3;
			for (p = 0; p < n - 1; p++) {
				y = v[p + 1];
				mx = (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (key[p & 3 ^ e] ^ z);
				z = v[p] += mx;
			}
			y = v[0];
			mx = (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (key[p & 3 ^ e] ^ z);
			z = v[n - 1] += mx;
		}
		for (i = 0; i < n; i++) {
			writeInt(v[i], buffer, i * 4);
		}
	}

	static void decrypt(byte[] buffer, int[] key) {
		int sum, i, n, mx, z, y, e, p;
		int iv = buffer.length >>> 2;
		n = iv;
		int rounds = 6 + (52 / n);
		int DELTA = -1640531527;
		// Starts from the sum that encrypt reaches after the same number of rounds; subtracting
		// DELTA once per round brings it back to exactly 0, because int overflow wraps the same
		// way in both directions.
		sum = rounds * DELTA;

		int[] v = new int[iv];

		for (i = 0; i < v.length; i++) {
			v[i] = readInt(buffer, i * 4);
		}
		y = v[0];
		while (sum != 0) {
			e = sum >>> 2 & 3;
			for (p = n - 1; p > 0; p--) {
				z = v[p - 1];
				mx = (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (key[p & 3 ^ e] ^ z);
				y = v[p] -= mx;
			}
			z = v[n - 1];
			mx = (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (key[p & 3 ^ e] ^ z);
			y = v[0] -= mx;
			sum -= DELTA;
		}
		for (i = 0; i < n; i++) {
			writeInt(v[i], buffer, i * 4);
		}
	}
}
