package DordeNor;

/**
 * An ecdsa-sha2-* public key: the curve name and the point after the algorithm name.
 */
class SshEcdsaPublicKey extends EcPointEncoder
{
	public SshEcdsaPublicKey(SshBuffer buffer, String name)
	{
		super(name);
		curve = lookup(buffer.readString());
		readPoint(buffer.readBytes());
		buildKeys();
	}
}
