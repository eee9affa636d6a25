package DordeNor;

import java.math.BigInteger;

/**
 * An RSA key from the parts read from an XML, OpenSSH or PuTTY key.
 */
class RsaKeyPair extends AsymmetricKey
{
	public RsaKeyPair(RsaKeyMaterial material, String name)
	{
		modulus = toNumber(material.modulus);
		exponent = toNumber(material.exponent);
		privateExponent = toNumber(material.privateExponent);
		primeP = toNumber(material.p);
		primeQ = toNumber(material.q);
		coefficient = toNumber(material.inverseQ);
		setPassword(name);
	}

	private static BigInteger toNumber(byte[] data)
	{
		return data == null || data.length == 0 ? null : new BigInteger(1, data);
	}
}
