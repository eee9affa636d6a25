package DordeNor;

import java.math.BigInteger;

/**
 * An RSA private key of the SSH Communications Security format: after the length of the key data, e, d, n,
 * u (q^-1 mod p), p and q, each as a bit count and the bytes.
 */
class SshComRsaKey extends AsymmetricKey
{
	public SshComRsaKey(byte[] data, String name)
	{
		SshBuffer buffer = new SshBuffer(data);
		buffer.readInt();
		exponent = readNumber(buffer);
		privateExponent = readNumber(buffer);
		modulus = readNumber(buffer);
		readNumber(buffer);
		primeP = readNumber(buffer);
		primeQ = readNumber(buffer);
		coefficient = primeQ.modInverse(primeP);
		setPassword(name);
	}

	/**
	 * A number as the format writes it: its size in bits, then its bytes.
	 */
	static BigInteger readNumber(SshBuffer buffer)
	{
		int bits = buffer.readInt();
		return new BigInteger(1, buffer.readRaw((bits + 7) / 8));
	}
}
