package DordeNor;

/**
 * IssuerAndSerialNumber ::= SEQUENCE { issuer Name, serialNumber INTEGER }
 */
class IssuerAndSerialNumber extends AsnElement
{
	public ByteSegment issuer = new ByteSegment();
	public Asn1Integer serialNumber = new Asn1Integer();

	public IssuerAndSerialNumber()
	{
		tag = 0x30;
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		return decodeFields(data, offset, new AsnElement[] { issuer, serialNumber });
	}

	@Override
	public void encode(DerReader writer)
	{
		encodeFields(writer, new AsnElement[] { issuer, serialNumber });
	}
}
