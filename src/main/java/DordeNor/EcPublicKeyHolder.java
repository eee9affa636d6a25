package DordeNor;

/**
 * An EC public key in X.509 SubjectPublicKeyInfo.
 */
class EcPublicKeyHolder extends EcPointEncoder
{
	public EcPublicKeyHolder(byte[] der, String name)
	{
		super(name);
		try
		{
			PublicKeyInfoElement info = new PublicKeyInfoElement();
			info.decode(der);
			ObjectIdentifier curveId = new ObjectIdentifier();
			curveId.decode(info.algorithm.params.encode());
			curve = lookup(curveId.oid);
			readPoint(CodecUtil.copyRange(info.key.value, 1, info.key.value.length - 1));
		}
		catch (RuntimeException ex)
		{
			throw new CodedException(280, "Unknown ASN.1 format for EC key.");
		}
		buildKeys();
	}
}
