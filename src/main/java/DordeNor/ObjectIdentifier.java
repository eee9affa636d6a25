package DordeNor;

/**
 * An ASN.1 OBJECT IDENTIFIER, {@link #oid} in dotted form.
 */
class ObjectIdentifier extends AsnElement
{
	public String oid = "";

	public ObjectIdentifier()
	{
		tag = 6;
	}

	public ObjectIdentifier(String oid)
	{
		this();
		this.oid = oid;
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		oid = DerReader.decodeOid(value);
		return finishDecode(data, offset + contentLength);
	}

	@Override
	public void encode(DerReader writer)
	{
		value = DerReader.encodeOid(oid);
		super.encode(writer);
	}
}
