package DordeNor;

/**
 * The parts of an EC key: the field size in bits, the public point (x, y, or publicX, publicY padded to the
 * field) and the private value.
 */
class EcKeyData
{
	int fieldSize;
	byte[] x;
	byte[] y;
	byte[] publicX;
	byte[] publicY;
	byte[] secret;

	/**
	 * The number with leading zeros added or removed to the length.
	 */
	static byte[] pad(byte[] number, int length)
	{
		byte[] padded = new byte[length];
		int start = Math.max(0, number.length - length);
		System.arraycopy(number, start, padded, length - (number.length - start), number.length - start);
		return padded;
	}
}
