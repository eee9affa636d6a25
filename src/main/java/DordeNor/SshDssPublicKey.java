package DordeNor;

import java.math.BigInteger;

/**
 * An ssh-dss public key: p, q, g and y after the algorithm name.
 */
class SshDssPublicKey extends DsaKeyData
{
	public SshDssPublicKey(SshBuffer buffer, String name)
	{
		prime = new BigInteger(1, buffer.readBytes());
		subprime = new BigInteger(1, buffer.readBytes());
		generator = new BigInteger(1, buffer.readBytes());
		publicKey = new BigInteger(1, buffer.readBytes());
		loadKeys(name);
	}
}
