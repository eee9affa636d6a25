package DordeNor;

/**
 * An EC private key of the SSH Communications Security format: after the length of the key data, the curve
 * name, the public point and the private value as a bit count and the bytes.
 */
class SshComEcKey extends EcPointEncoder
{
	public SshComEcKey(byte[] data, String name)
	{
		super(name);
		SshBuffer buffer = new SshBuffer(data);
		buffer.readInt();
		curve = lookup(buffer.readString());
		readPoint(buffer.readBytes());
		secret = SshComRsaKey.readNumber(buffer);
		buildKeys();
	}
}
