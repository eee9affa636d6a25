/*
 * Holds DSA domain parameters and key values as public fields and turns them into JCE keys through
 * a KeyFactory. The public value is derived from the private one when only the private value is
 * set.
 */
package DordeNor;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

class DsaKeyData extends KeyPairHolder {

	public BigInteger privateKey = null;

	public BigInteger prime = null;

	public BigInteger subprime = null;

	public BigInteger generator = null;

	public BigInteger publicKey = null;

	public DsaKeyData() {
		this.algorithm = 2; // DSA Algorithm.
	}

	@Override
	public int getKeySize() {
		// Reports the prime's bit length, for example 1024 for a 1024-bit prime, and 0 before the
		// prime is set.
		return prime != null ? prime.bitLength()
			: 0;
	}

	public void loadKeys(String password) {
		if (prime == null || subprime == null || generator == null) {
			throw new ErrorCodeException(280, "DSA key data is missing one or more parameters.");
		}

		if (publicKey == null && privateKey == null) {
			throw new ErrorCodeException(280, "DSA key data contained no public or private values.");
		} else if (publicKey == null) {
			// Derives y = g^x mod p; with g = 2, x = 3 and p = 11 this gives 8.
			publicKey = generator.modPow(privateKey, prime);
		}

		try {
			KeyFactory factory = getKeyFactory("DSA", password);

			if (publicKey != null) {
				this.jcePublicKey = factory.generatePublic(new DSAPublicKeySpec(publicKey, prime, subprime, generator));				
			}

			if (privateKey != null) {
				this.jcePrivateKey = factory.generatePrivate(new DSAPrivateKeySpec(privateKey, prime, subprime, generator));				
			}
			
		} catch (Exception e) {
			// Any failure from the factory is reported under the same code, and its cause is not
			// attached.
			throw new ErrorCodeException(280, "Could not validate DSA key data.");
		}
	}
}
