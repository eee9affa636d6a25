package DordeNor;

/**
 * OtherPrimeInfo ::= SEQUENCE { prime INTEGER, exponent INTEGER, coefficient INTEGER } (PKCS#1).
 */
class PrimeInfo extends AsnElement
{
	public Asn1Integer prime = new Asn1Integer();
	public Asn1Integer exponent = new Asn1Integer();
	public Asn1Integer coefficient = new Asn1Integer();

	public PrimeInfo()
	{
		tag = 0x30;
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		return decodeFields(data, offset, new AsnElement[] { prime, exponent, coefficient });
	}

	@Override
	public void encode(DerReader writer)
	{
		encodeFields(writer, new AsnElement[] { prime, exponent, coefficient });
	}
}
