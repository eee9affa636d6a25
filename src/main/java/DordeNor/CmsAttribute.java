package DordeNor;

/**
 * Attribute ::= SEQUENCE { attrType OBJECT IDENTIFIER, attrValues SET OF AttributeValue } (PKCS#9).
 */
class CmsAttribute extends AsnElement
{
	public ObjectIdentifier oid = new ObjectIdentifier();
	public AttributeSet values = new AttributeSet();

	public CmsAttribute()
	{
		tag = 0x30;
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		return decodeFields(data, offset, new AsnElement[] { oid, values });
	}

	@Override
	public void encode(DerReader writer)
	{
		encodeFields(writer, new AsnElement[] { oid, values });
	}
}
