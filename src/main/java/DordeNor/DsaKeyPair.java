package DordeNor;

/**
 * A DSA key from the parts read from an XML, OpenSSH or PuTTY key.
 */
class DsaKeyPair extends DsaKeyData
{
	public DsaKeyPair(ElGamalKeyMaterial material, String name)
	{
		prime = toNumber(material.p);
		subprime = toNumber(material.q);
		generator = toNumber(material.g);
		publicKey = toNumber(material.y);
		privateKey = toNumber(material.x);
		loadKeys(name);
	}

	static java.math.BigInteger toNumber(byte[] data)
	{
		return data == null || data.length == 0 ? null : new java.math.BigInteger(1, data);
	}
}
