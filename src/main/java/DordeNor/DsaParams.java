package DordeNor;

/**
 * Dss-Parms ::= SEQUENCE { p INTEGER, q INTEGER, g INTEGER }
 */
class DsaParams extends AsnElement
{
	public Asn1Integer p = new Asn1Integer();
	public Asn1Integer q = new Asn1Integer();
	public Asn1Integer g = new Asn1Integer();

	public DsaParams()
	{
		tag = 0x30;
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		return decodeFields(data, offset, new AsnElement[] { p, q, g });
	}

	@Override
	public void encode(DerReader writer)
	{
		encodeFields(writer, new AsnElement[] { p, q, g });
	}
}
