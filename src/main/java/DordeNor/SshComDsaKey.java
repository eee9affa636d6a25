package DordeNor;

/**
 * A DSA private key of the SSH Communications Security format: after the length of the key data and a
 * zero, p, g, q, y and x, each as a bit count and the bytes.
 */
class SshComDsaKey extends DsaKeyData
{
	public SshComDsaKey(byte[] data, String name)
	{
		SshBuffer buffer = new SshBuffer(data);
		buffer.readInt();
		buffer.readInt();
		prime = SshComRsaKey.readNumber(buffer);
		generator = SshComRsaKey.readNumber(buffer);
		subprime = SshComRsaKey.readNumber(buffer);
		publicKey = SshComRsaKey.readNumber(buffer);
		privateKey = SshComRsaKey.readNumber(buffer);
		loadKeys(name);
	}
}
