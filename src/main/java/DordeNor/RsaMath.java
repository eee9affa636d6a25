package DordeNor;

import java.math.BigInteger;

/**
 * The RSA public key operation on a PKCS#1 v1.5 signature.
 */
class RsaMath
{
	/**
	 * What the signature holds: the signature to the power of the exponent modulo the modulus, without
	 * its block type 1 padding (00 01 FF .. FF 00); the whole block when it is not padded so.
	 */
	public static byte[] recover(byte[] signature, byte[] modulus, byte[] exponent)
	{
		BigInteger n = new BigInteger(1, modulus);
		byte[] block = new BigInteger(1, signature).modPow(new BigInteger(1, exponent), n).toByteArray();
		int size = (n.bitLength() + 7) / 8;
		byte[] padded = new byte[size];
		int copy = Math.min(block.length, size);
		System.arraycopy(block, block.length - copy, padded, size - copy, copy);
		if (padded.length < 11 || padded[0] != 0 || padded[1] != 1)
		{
			return padded;
		}
		int i = 2;
		while (i < padded.length && padded[i] == (byte)0xff)
		{
			i++;
		}
		if (i < 10 || i >= padded.length || padded[i] != 0)
		{
			return padded;
		}
		return CodecUtil.copyRange(padded, i + 1, padded.length - i - 1);
	}
}
