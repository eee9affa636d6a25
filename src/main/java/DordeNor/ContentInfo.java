package DordeNor;

/**
 * ContentInfo ::= SEQUENCE { contentType OBJECT IDENTIFIER, content [0] EXPLICIT ANY DEFINED BY contentType OPTIONAL }
 * (PKCS#7, CMS). Data is an OCTET STRING ({@link BytesPacket}) and encrypted data an EncryptedData
 * ({@link PacketEncoder}), signed data a {@link SignedData}, enveloped data an {@link EnvelopedData}; other
 * content is kept as its encoding. A content sink, when given, receives the octets of the signed or
 * encrypted content once the message is decoded.
 */
class ContentInfo extends AsnElement
{
	public static final String DATA = "1.2.840.113549.1.7.1";
	public static final String SIGNED_DATA = "1.2.840.113549.1.7.2";
	public static final String ENVELOPED_DATA = "1.2.840.113549.1.7.3";
	public static final String ENCRYPTED_DATA = "1.2.840.113549.1.7.6";

	public ObjectIdentifier contentType = new ObjectIdentifier();
	public ContentHolder content = new ContentHolder(0xa0);

	private ByteSink contentSink = null;

	public ContentInfo()
	{
		tag = 0x30;
	}

	public ContentInfo(ByteSink contentSink)
	{
		this();
		this.contentSink = contentSink;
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
		offset = finishDecode(data, offset);
		if (contentSink != null)
		{
			byte[] octets = innerContent();
			if (octets != null)
			{
				contentSink.write(octets, 0, octets.length);
			}
		}
		return offset;
	}

	/**
	 * The octets of the content signed data holds, or of the encrypted content of enveloped data; null
	 * when there are none.
	 */
	private byte[] innerContent()
	{
		if (content.value instanceof SignedData)
		{
			ContentInfo signed = ((SignedData)content.value).encapsulatedContent;
			return signed.content.isPresent() ? signed.content.value.value : null;
		}
		else if (content.value instanceof EnvelopedData)
		{
			AsnElement encrypted = ((EnvelopedData)content.value).encryptedContentInfo.content;
			return encrypted.isPresent() ? encrypted.value : null;
		}
		return null;
	}

	@Override
	public void encode(DerReader writer)
	{
		encodeFields(writer, new AsnElement[] { contentType, content });
	}
}
