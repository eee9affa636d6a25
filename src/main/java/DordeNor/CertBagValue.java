package DordeNor;

/**
 * CertBag ::= SEQUENCE { certId OBJECT IDENTIFIER, certValue [0] EXPLICIT ANY DEFINED BY certId };
 * the value of an X.509 certificate bag is an OCTET STRING of the certificate.
 */
class CertBagValue extends AsnElement
{
	public ObjectIdentifier oid = new ObjectIdentifier();
	public ContentHolder value = new ContentHolder(0xa0);

	public CertBagValue()
	{
		tag = 0x30;
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		offset = oid.decode(data, offset);
		if (!oid.decoded)
		{
			return offset;
		}
		offset = value.decode(data, offset, new BytesPacket());
		if (!value.decoded)
		{
			return offset;
		}
		return finishDecode(data, offset);
	}

	@Override
	public void encode(DerReader writer)
	{
		encodeFields(writer, new AsnElement[] { oid, value });
	}
}
