package DordeNor;

/**
 * RSAPublicKey ::= SEQUENCE { modulus INTEGER, publicExponent INTEGER } (PKCS#1).
 */
class RsaPublicKey extends AsnElement
{
	public Asn1Integer modulus = new Asn1Integer();
	public Asn1Integer exponent = new Asn1Integer();

	public RsaPublicKey()
	{
		tag = 0x30;
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		return decodeFields(data, offset, new AsnElement[] { modulus, exponent });
	}

	@Override
	public void encode(DerReader writer)
	{
		encodeFields(writer, new AsnElement[] { modulus, exponent });
	}
}
