/*
 * Encrypts or decrypts one 64-bit block held as four 16-bit words, using 52 subkeys. expandKey
 * builds the encryption schedule from the user key, deriveDecryptKey inverts it into a decryption
 * schedule, and processBlock runs eight rounds plus an output transform with either schedule, in
 * place on bytes 0 to 7 of the buffer. Words are combined by XOR, addition mod 65536 and
 * multiplication mod 65537, where the word 0 stands for 65536.
 */
package DordeNor;

public class IdeaCipher extends CipherBase {
	private static final int ITERATIONS = 8;
	/**
	 * Six subkeys per round for eight rounds, plus four for the output transform: 8*6+4 = 52.
	 */
	private static final int SUBKEY_COUNT = (ITERATIONS * 6) + 4;
	
	private static short readShort(byte[] buf, int pos) {
		return (short) (((buf[pos] << 8) & 0xff00) | (buf[pos + 1] & 0xff));
	}

	private static void writeShort(short val, byte[] buf, int pos) {
		buf[pos] = (byte) (val >>> 8);
		buf[pos + 1] = (byte) val;
	}

	/* Derives the full key schedule from a user key buffer. */
	static void expandKey(byte[] userKey, short[] keys) {
		for (int i = 0; i < keys.length; i++) {
			if (i < userKey.length / 2)
				keys[i] = readShort(userKey, i * 2);
			else {
				// Each generated word comes from the previous 128-bit group rotated left by 25
				// bits: the low 7 bits of word j shifted up 9, joined with the high 9 bits of word
				// k. At a group's end j and k wrap back, e.g. i=14 takes j=7, k=0. Since words
				// reach back up to 15 places, the first eight must come from a user key of at
				// least 16 bytes.
				int j = (i + 1) % 8 != 0 ? i - 7 : i - 15;
				int k = (i + 2) % 8 < 2 ? i - 14 : i - 6;
				keys[i]  = (short)(
					(((keys[j] & 0xffff) << 9) | ((keys[k] & 0xffff) >>> 7)) & 0xffff);
			}
		}
	}

	/* Derives the decrypt subkey schedule. */
	static void deriveDecryptKey(byte[] userKey, short[] dk) {
		short[] ek = new short[SUBKEY_COUNT];
		expandKey(userKey, ek);
		int p = 0;

		// The schedule is built back to front: the first four encryption subkeys, inverted
		// multiplicatively or additively, become the last four.
		dk[SUBKEY_COUNT - 4] = modularInverse(ek[p++]);
		dk[SUBKEY_COUNT - 3] = (short)(-ek[p++] & 0xffff);
		dk[SUBKEY_COUNT - 2] = (short)(-ek[p++] & 0xffff);
		dk[SUBKEY_COUNT - 1] = modularInverse(ek[p++]);

		for (int i = SUBKEY_COUNT - 10; i >= 0; i -= 6) {
			dk[i + 4] = ek[p++];
			dk[i + 5] = ek[p++];

			dk[i] = modularInverse(ek[p++]);
			// Inner groups swap the two additive inverses to match processBlock's swap of b and c.
			// The first group keeps them in order, because the output transform undoes that swap.
			if (i > 0) {
				dk[i + 2] = (short)(-ek[p++] & 0xffff);
				dk[i + 1] = (short)(-ek[p++] & 0xffff);
			} else {
				dk[1] = (short)(-ek[p++] & 0xffff);
				dk[2] = (short)(-ek[p++] & 0xffff);
			}
			dk[i + 3] = modularInverse(ek[p++]);
		}
	}

	/* Runs a full 8-round one-block encrypt (or decrypt) pass. */
	static void processBlock(byte[] buf, short[] keys) {
		short a = readShort(buf, 0);
		short b = readShort(buf, 2);
		short c = readShort(buf, 4);
		short d = readShort(buf, 6);

		int n = 0;
		for (int r = ITERATIONS; r > 0; r--) {
			a = multiplyModulo(a, keys[n++]);
			b = (short)((b + keys[n++]) & 0xffff);
			c = (short)((c + keys[n++]) & 0xffff);
			d = multiplyModulo(d, keys[n++]);

			short t = multiplyModulo((short)(a ^ c), keys[n++]);
			short u = multiplyModulo(
				(short)((t + (b ^ d)) & 0xffff), keys[n++]);
			t = (short)(t + u);

			a = (short)(a ^ u);
			d = (short)(d ^ t);

			// the two middle words swap places between rounds
			short oldB = b;
			b = (short)(c ^ u);
			c = (short)(oldB ^ t);
		}

		a = multiplyModulo(a, keys[n++]);
		// c takes the second key and is written before b, undoing the swap the last round made.
		c = (short)((c + keys[n++]) & 0xffff);
		b = (short)((b + keys[n++]) & 0xffff);
		d = multiplyModulo(d, keys[n++]);

		writeShort(a, buf, 0);
		writeShort(c, buf, 2);
		writeShort(b, buf, 4);
		writeShort(d, buf, 6);
	}

	/* Multiplies a and b in GF(65537) where 0 means 0x10000. */
	private static short multiplyModulo(short a, short b) {
		int u = ((a & 0xffff) - 1) & 0xffff;
		int v = ((b & 0xffff) - 1) & 0xffff;

		// (u+1)(v+1) is the product with 0 read as 65536. When both inputs are 65536 the product
		// 2^32 wraps to 0, and the result below becomes 1, which is 65536 squared mod 65537.
		int x = (u * v) + u + v + 1;
		short hi = (short)((x >>> 16) & 0xffff);
		short lo = (short)(x & 0xffff);

		// Because 65536 is -1 mod 65537, hi*65536+lo reduces to lo-hi. When lo<hi, the +1 plus the
		// 16-bit wrap adds 65537; e.g. lo=2, hi=5 gives (2-5+1)&0xffff = 65534 = 2-5+65537.
		return (short)(
			(lo & 0xffff) - (hi & 0xffff) +
			((lo & 0xffff) <= (hi & 0xffff) ? 1 : 0) & 0xffff);
	}

	/* Returns the multiplicative inverse of x mod 65537 (0 means 0x10000). */
	private static short modularInverse(short x) {
		int m = 65537;
		int xv = x & 0xffff;
		int iv = 1;
		int lv = 0;

		// 0 (standing for 65536, that is -1) and 1 are their own inverses.
		if (xv <= 1)
			return x;

		// Extended Euclid on 65537 and x; iv tracks the coefficient of x and is made positive at
		// the end.
		while (true) {
			int r = m % xv;
			int q = m / xv;
			if (r == 0)
				break;
			m = xv;
			xv = r;
			int t = iv;
			iv = lv - q * iv;
			lv = t;
		}
		if (iv < 0)
			iv = iv + 65537;
		return (short)(iv & 0xffff);
	}
}
