/*
 * Reads bits least-significant first from a window of a byte array, loading bytes little-endian
 * into an int accumulator. peekBits fills the accumulator, and skipBits or readBits consume from
 * it, while readBytes hands back whole bytes. setInput puts any unread bytes in front of the new
 * input, and it keeps the count of unread array bytes even by preloading one byte.
 */
package DordeNor;

public class BitBuffer {
	public BitBuffer() {
		super();
		readPos = 0;
		limit = 0;
		bitBuffer = 0;
		bitCount = 0;
	}

	/**
	 * Returns the low n bits, or -1 when the array and the accumulator together hold fewer than n.
	 * With 3 bits held, n=10 and two bytes left, 16 bits load, bitCount becomes 19, and the mask
	 * (1<<10)-1 keeps 10 bits.
	 */
	public int peekBits(final int n) {
		if (this.bitCount < n) {
			if (this.readPos == this.limit) {
				return -1;
			}
			if (this.readPos == this.limit - 1) {
				if (this.bitCount + 8 < n) {
					return -1;
				}
				this.bitBuffer |= (this.data[this.readPos++] & 0xFF) << this.bitCount;
				this.bitCount += 8;
			} else {
				this.bitBuffer |= ((this.data[this.readPos++] & 0xFF) | (this.data[this.readPos++] & 0xFF) << 8) << this.bitCount;
				this.bitCount += 16;
			}
		}
		return this.bitBuffer & (1 << n) - 1;
	}

	public void skipBits(final int n) {
		this.bitBuffer >>= n;
		this.bitCount -= n;
	}

	public int readBits(final int n) throws ApplicationException {
		final int bits = this.peekBits(n);
		if (bits != -1) {
			this.skipBits(n);
		}
		return bits;
	}

	public int tryReadBits(final int n) {
		final int bits = this.peekBits(n);
		if (bits != -1) {
			this.skipBits(n);
		}
		return bits;
	}

	public int getBitCount() {
		return this.bitCount;
	}

	public int getRemainingBytes() {
		return this.limit - this.readPos + (this.bitCount >> 3);
	}

	/**
	 * Drops the partial byte: with 13 bits held it shifts out 5, leaving 8.
	 */
	public void alignToByte() {
		this.bitBuffer >>= (this.bitCount & 0x7);
		this.bitCount &= 0xFFF8;
	}

	/**
	 * Ignores any bits still held in the accumulator.
	 */
	public boolean isEnd() {
		return this.readPos == this.limit;
	}

	public int readBytes(final byte[] array, int n, int length) {
		int i = 0;
		while (this.bitCount > 0 && length > 0) {
			array[n++] = (byte) this.bitBuffer;
			this.bitBuffer >>= 8;
			this.bitCount -= 8;
			--length;
			++i;
		}
		if (length == 0) {
			return i;
		}
		final int n2 = this.limit - this.readPos;
		if (length > n2) {
			length = n2;
		}
		System.arraycopy(this.data, this.readPos, array, n, length);
		this.readPos += length;
		// When an odd count of unread bytes remains, one byte moves into the accumulator,
		// restoring the even count that setInput sets up.
		if ((this.readPos - this.limit & 0x1) != 0x0) {
			this.bitBuffer = (this.data[this.readPos++] & 0xFF);
			this.bitCount = 8;
		}
		return i + length;
	}

	public void reset() {
		this.readPos = 0;
		this.limit = 0;
		this.bitCount = 0;
		this.bitBuffer = 0;
	}

	public void setInput(byte[] data, int readPos, int limit) throws ApplicationException {
		// Unread bytes stay in front: readPos and limit are reused as offset and length into a
		// merged copy.
		if (this.readPos < this.limit) {
			final byte[] data2 = new byte[limit + this.limit - this.readPos];
			System.arraycopy(this.data, this.readPos, data2, 0, this.limit - this.readPos);
			System.arraycopy(data, readPos, data2, this.limit - this.readPos, limit);
			readPos = 0;
			limit = data2.length;
			data = data2;
		}
		final int n = readPos + limit;
		if (readPos < 0 || n > data.length || readPos > n) {
			throw new ApplicationException(199, "Argument out of range");
		}
		if ((limit & 0x1) != 0x0) {
			this.bitBuffer |= (data[readPos++] & 0xFF) << this.bitCount;
			this.bitCount += 8;
		}
		this.data = data;
		this.readPos = readPos;
		this.limit = n;
	}

	private byte[] data;
	private int readPos;
	private int limit;
	private int bitBuffer;
	private int bitCount;
}
