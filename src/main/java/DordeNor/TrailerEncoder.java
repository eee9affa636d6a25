package DordeNor;

/**
 * EncryptedContentInfo ::= SEQUENCE { contentType OBJECT IDENTIFIER,
 * contentEncryptionAlgorithm AlgorithmIdentifier, encryptedContent [0] IMPLICIT OCTET STRING OPTIONAL }
 */
class TrailerEncoder extends AsnElement
{
	public ObjectIdentifier contentType = new ObjectIdentifier();
	public AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
	public AsnElement content = new AsnElement();

	public TrailerEncoder()
	{
		tag = 0x30;
		content.octets = true;
		content.optional = true;
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		return decodeFields(data, offset, new AsnElement[] { contentType, algorithm, content });
	}

	@Override
	public void encode(DerReader writer)
	{
		content.setTag(0x80);
		encodeFields(writer, new AsnElement[] { contentType, algorithm, content });
	}
}
