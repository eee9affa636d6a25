package DordeNor;

/**
 * An ssh-ed25519 public key: the 32 key bytes after the algorithm name.
 */
class SshEd25519PublicKey extends EdDsaKeyPair
{
	public SshEd25519PublicKey(SshBuffer buffer, String name)
	{
		super(name);
		variant = 3;
		setKeys(buffer.readBytes(), null);
	}
}
