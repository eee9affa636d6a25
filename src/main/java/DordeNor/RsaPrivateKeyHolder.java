package DordeNor;

import java.math.BigInteger;

/**
 * An RSA private key in PKCS#1 (RSA PRIVATE KEY) or PKCS#8 (PRIVATE KEY).
 */
class RsaPrivateKeyHolder extends AsymmetricKey
{
	public RsaPrivateKeyHolder(byte[] der, String name)
	{
		try
		{
			if (hasAlgorithmIdentifier(der))
			{
				PrivateKeyInfo info = new PrivateKeyInfo();
				info.decode(der);
				der = info.privateKey.value;
			}
			RsaPrivateKey key = new RsaPrivateKey();
			key.decode(der);
			modulus = new BigInteger(1, key.modulus.value);
			exponent = new BigInteger(1, key.publicExponent.value);
			privateExponent = new BigInteger(1, key.privateExponent.value);
			primeP = new BigInteger(1, key.prime1.value);
			primeQ = new BigInteger(1, key.prime2.value);
			coefficient = new BigInteger(1, key.coefficient.value);
		}
		catch (RuntimeException ex)
		{
			throw new CodedException(280, "Error decoding key: password was incorrect.");
		}
		setPassword(name);
	}
}
