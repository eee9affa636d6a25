package DordeNor;

import java.math.BigInteger;

/**
 * An RSA key from its CRT parts alone: the modulus is p q, the public exponent the inverse of dp modulo
 * p - 1 and the private exponent the inverse of that modulo lcm(p - 1, q - 1).
 */
class KeyBase extends AsymmetricKey
{
	protected BigInteger p;
	protected BigInteger q;
	protected BigInteger dp;
	protected BigInteger dq;
	protected BigInteger qInv;

	/**
	 * Makes the keys from the parts set; the key takes the name given.
	 */
	protected void load(String keyName)
	{
		if (p == null || q == null || dp == null)
		{
			throw new ErrorCodeException(280, "RSA key data is missing one or more parameters.");
		}
		BigInteger p1 = p.subtract(BigInteger.ONE);
		BigInteger q1 = q.subtract(BigInteger.ONE);
		primeP = p;
		primeQ = q;
		coefficient = qInv;
		modulus = p.multiply(q);
		exponent = dp.modInverse(p1);
		privateExponent = exponent.modInverse(p1.divide(p1.gcd(q1)).multiply(q1));
		setPassword(keyName);
	}
}
