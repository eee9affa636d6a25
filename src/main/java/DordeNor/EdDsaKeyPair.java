package DordeNor;

/**
 * An Ed25519 (variant 3) or Ed448 (variant 4) key by its public and private key bytes.
 */
class EdDsaKeyPair extends KeyPairHolder
{
	public int variant;
	public String comment = "";

	protected EdDsaKeyPair(String name)
	{
		super(4, name);
	}

	public EdDsaKeyPair(int variant, byte[] publicBytes, byte[] privateBytes, String comment, String name)
	{
		super(4, name);
		this.variant = variant;
		this.comment = comment;
		setKeys(publicBytes, privateBytes);
	}

	protected void setKeys(byte[] publicBytes, byte[] privateBytes)
	{
		jcePublicKey = publicBytes == null ? null : new EdDsaPublicKey(variant, publicBytes);
		jcePrivateKey = privateBytes == null ? null : new EdDsaPrivateKey(variant, privateBytes);
	}

	static String oid(int variant)
	{
		return variant == 4 ? "1.3.101.113" : "1.3.101.112";
	}
}
