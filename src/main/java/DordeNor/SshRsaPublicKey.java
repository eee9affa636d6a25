package DordeNor;

import java.math.BigInteger;

/**
 * An ssh-rsa public key: e and n after the algorithm name.
 */
class SshRsaPublicKey extends AsymmetricKey
{
	public SshRsaPublicKey(SshBuffer buffer, String name)
	{
		exponent = new BigInteger(1, buffer.readBytes());
		modulus = new BigInteger(1, buffer.readBytes());
		setPassword(name);
	}
}
