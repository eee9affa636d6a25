package DordeNor;

/**
 * RSAPrivateKey ::= SEQUENCE { version, modulus, publicExponent, privateExponent, prime1, prime2,
 * exponent1, exponent2, coefficient, otherPrimeInfos OPTIONAL } (PKCS#1), each an INTEGER.
 */
class RsaPrivateKey extends AsnElement
{
	public Asn1Integer version = new Asn1Integer();
	public Asn1Integer modulus = new Asn1Integer();
	public Asn1Integer publicExponent = new Asn1Integer();
	public Asn1Integer privateExponent = new Asn1Integer();
	public Asn1Integer prime1 = new Asn1Integer();
	public Asn1Integer prime2 = new Asn1Integer();
	public Asn1Integer exponent1 = new Asn1Integer();
	public Asn1Integer exponent2 = new Asn1Integer();
	public Asn1Integer coefficient = new Asn1Integer();

	public RsaPrivateKey()
	{
		tag = 0x30;
	}

	private AsnElement[] fields()
	{
		return new AsnElement[] { version, modulus, publicExponent, privateExponent, prime1, prime2, exponent1, exponent2, coefficient };
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		return decodeFields(data, offset, fields());
	}

	@Override
	public void encode(DerReader writer)
	{
		encodeFields(writer, fields());
	}
}
