/*
 * Buffers bytes from a stream and reads them as little-endian bit fields, tracking a bit position.
 * fillFrom first shifts out the whole bytes already consumed, so the position stays relative to
 * the buffer's start.
 */
package DordeNor;

import java.io.IOException;
import java.io.InputStream;

class BitInputBuffer {
	byte[] buffer = new byte[65536];
	int bitPos = 0;
	int byteCount = 0;

	public BitInputBuffer() {
	}

	public void discardConsumedBytes() {
		int consumed = bitPos / 8;

		byteCount -= consumed;
		System.arraycopy(buffer, consumed, buffer, 0, byteCount);
		bitPos = bitPos % 8;
	}

	public boolean hasFullBlock(int blockSize) {
		int needed = (byteCount - (byteCount % blockSize)) << 3;
		return bitPos >= needed;
	}

	public int fillFrom(InputStream in) throws IOException {
		discardConsumedBytes();

		int read = in.read(buffer, byteCount, buffer.length - byteCount - 1);
		if (read <= 0)
			return read;

		byteCount += read;
		return read;
	}

	public int getAvailableBits() {
		return (byteCount - (bitPos / 8)) * 8 - bitPos % 8;
	}

	public int readBits(int bits) {
		int pos = bitPos / 8;
		int val = (((buffer[pos] & 0xFF) | ((buffer[pos + 1] & 0xFF) << 8) |
			((buffer[pos + 2] & 0xFF) << 16)) >> (bitPos % 8)) & (~(-1 << bits));
		bitPos += bits;
		return val;
	}

	public void alignBits(int multiplier) {
		int realign = multiplier * 8;

		// Rounds bitPos up to a multiple of multiplier bytes; with multiplier 1, 13 becomes 16,
		// while 16 and 0 stay as they are.
		bitPos = bitPos - 1 + realign - ((bitPos - 1 + realign) % realign);
	}
}
