package DordeNor;

/**
 * ContentInfo ::= SEQUENCE { contentType OBJECT IDENTIFIER, content [0] EXPLICIT ANY DEFINED BY contentType OPTIONAL }
 * (PKCS#7, CMS). Data is an OCTET STRING ({@link BytesPacket}) and encrypted data an EncryptedData
 * ({@link PacketEncoder}), signed data a {@link SignedData}, enveloped data an {@link EnvelopedData}; other
 * content is kept as its encoding.
 */
class ContentInfo extends AsnElement
{
	public static final String DATA = "1.2.840.113549.1.7.1";
	public static final String SIGNED_DATA = "1.2.840.113549.1.7.2";
	public static final String ENVELOPED_DATA = "1.2.840.113549.1.7.3";
	public static final String ENCRYPTED_DATA = "1.2.840.113549.1.7.6";

	public ObjectIdentifier contentType = new ObjectIdentifier();
	public ContentHolder content = new ContentHolder(0xa0);

	public ContentInfo()
	{
		tag = 0x30;
	}

	/**
	 * The element that holds content of the type.
	 */
	protected AsnElement newContent(String type)
	{
		if (type.equals(DATA))
		{
			BytesPacket data = new BytesPacket();
			data.octets = true;
			return data;
		}
		else if (type.equals(ENCRYPTED_DATA))
		{
			return new PacketEncoder();
		}
		else if (type.equals(SIGNED_DATA))
		{
			return new SignedData();
		}
		else if (type.equals(ENVELOPED_DATA))
		{
			return new EnvelopedData();
		}
		return new AsnElement();
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		offset = contentType.decode(data, offset);
		if (!contentType.decoded)
		{
			return offset;
		}
		content.setPresent(peekTag(data, offset) == content.tag && offset < contentEnd);
		if (content.isPresent())
		{
			offset = content.decode(data, offset, newContent(contentType.oid));
			if (!content.decoded)
			{
				return offset;
			}
		}
		return finishDecode(data, offset);
	}

	@Override
	public void encode(DerReader writer)
	{
		encodeFields(writer, new AsnElement[] { contentType, content });
	}
}
