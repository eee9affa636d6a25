package DordeNor;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }
 */
class AlgorithmIdentifier extends AsnElement
{
	public ObjectIdentifier id = new ObjectIdentifier();
	public AsnElement params = new AsnElement();

	public AlgorithmIdentifier()
	{
		tag = 0x30;
		params.optional = true;
		params.setPresent(false);
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		return decodeFields(data, offset, new AsnElement[] { id, params });
	}

	@Override
	public void encode(DerReader writer)
	{
		encodeFields(writer, new AsnElement[] { id, params });
	}
}
