package DordeNor;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * An RSA key by its numbers.
 */
class AsymmetricKey extends KeyPairHolder
{
	public BigInteger modulus;
	public BigInteger exponent;
	public BigInteger privateExponent;
	public BigInteger primeP;
	public BigInteger primeQ;
	public BigInteger coefficient;

	protected AsymmetricKey()
	{
		algorithm = 1;
	}

	/**
	 * Makes the keys from the numbers set; the key takes the name given.
	 */
	protected void setPassword(String keyName)
	{
		try
		{
			KeyFactory factory = getKeyFactory("RSA", keyName);
			jcePublicKey = factory.generatePublic(new RSAPublicKeySpec(modulus, exponent));
			if (privateExponent != null && privateExponent.signum() > 0)
			{
				if (primeP != null && primeQ != null && primeP.signum() > 0 && primeQ.signum() > 0)
				{
					if (coefficient == null || coefficient.signum() == 0)
					{
						coefficient = primeQ.modInverse(primeP);
					}
					jcePrivateKey = factory.generatePrivate(new RSAPrivateCrtKeySpec(modulus, exponent, privateExponent, primeP, primeQ,
						privateExponent.mod(primeP.subtract(BigInteger.ONE)), privateExponent.mod(primeQ.subtract(BigInteger.ONE)), coefficient));
				}
				else
				{
					jcePrivateKey = factory.generatePrivate(new RSAPrivateKeySpec(modulus, privateExponent));
				}
			}
		}
		catch (CodedException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new CodedException(280, "Error decoding key: password was incorrect.");
		}
	}
}
