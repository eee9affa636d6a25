package DordeNor;

/**
 * OtherName ::= SEQUENCE { type-id OBJECT IDENTIFIER, value [0] EXPLICIT ANY DEFINED BY type-id }, as the
 * [0] IMPLICIT alternative of a GeneralName.
 */
class Asn1OtherName extends AsnElement
{
	public ObjectIdentifier typeId = new ObjectIdentifier();
	public ExplicitTag value = new ExplicitTag(0xa0);

	public Asn1OtherName()
	{
		tag = 0xa0;
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		return decodeFields(data, offset, new AsnElement[] { typeId, value });
	}

	@Override
	public void encode(DerReader writer)
	{
		encodeFields(writer, new AsnElement[] { typeId, value });
	}
}
