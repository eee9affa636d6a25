package DordeNor;

/**
 * AttributeTypeAndValue ::= SEQUENCE { type OBJECT IDENTIFIER, value ANY }
 */
class Asn1Rdn extends AsnElement
{
	public ObjectIdentifier type = new ObjectIdentifier();
	public AsnElement attributeValue = new AsnElement();

	public Asn1Rdn()
	{
		tag = 0x30;
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		offset = type.decode(data, offset);
		if (!type.decoded)
		{
			return offset;
		}
		offset = attributeValue.decode(data, offset);
		if (!attributeValue.decoded)
		{
			return offset;
		}
		return finishDecode(data, offset);
	}

	@Override
	public void encode(DerReader writer)
	{
		DerReader content = new DerReader();
		type.encode(content);
		attributeValue.encode(content);
		content.wrap(tag);
		writer.write(content.toByteArray());
	}
}
