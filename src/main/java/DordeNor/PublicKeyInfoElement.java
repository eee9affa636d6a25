package DordeNor;

/**
 * SubjectPublicKeyInfo ::= SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey BIT STRING }
 */
class PublicKeyInfoElement extends AsnElement
{
	public AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
	public AsnElement key = new AsnElement(3);

	public PublicKeyInfoElement()
	{
		tag = 0x30;
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		offset = algorithm.decode(data, offset);
		if (!algorithm.decoded)
		{
			return offset;
		}
		offset = key.decode(data, offset);
		if (!key.decoded)
		{
			return offset;
		}
		return finishDecode(data, offset);
	}

	@Override
	public void encode(DerReader writer)
	{
		DerReader content = new DerReader();
		algorithm.encode(content);
		key.encode(content);
		content.wrap(tag);
		writer.write(content.toByteArray());
	}
}
