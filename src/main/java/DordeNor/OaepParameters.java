package DordeNor;

/**
 * RSAES-OAEP-params ::= SEQUENCE { hashAlgorithm [0] AlgorithmIdentifier DEFAULT sha1, maskGenAlgorithm
 * [1] AlgorithmIdentifier DEFAULT mgf1SHA1, pSourceAlgorithm [2] AlgorithmIdentifier DEFAULT
 * pSpecifiedEmpty } (PKCS#1). A field left to its default is null.
 */
class OaepParameters extends AsnElement
{
	public AlgorithmIdentifier hashAlgorithm = null;
	public RsaMgf1Params maskGenAlgorithm = null;
	public AlgorithmIdentifier pSourceAlgorithm = null;

	public OaepParameters()
	{
		tag = 0x30;
	}

	/**
	 * The parameters of a key encryption algorithm; null when it has none.
	 */
	public static OaepParameters of(AsnElement params)
	{
		if (!params.isPresent() || !params.decoded)
		{
			return null;
		}
		OaepParameters o = new OaepParameters();
		o.decode(params.encode());
		return o;
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		int end = contentEnd - (indefinite ? 2 : 0);
		while (offset < end)
		{
			ExplicitTag field = new ExplicitTag(peekTag(data, offset));
			if (field.tag == 0xa0)
			{
				field.content = hashAlgorithm = new AlgorithmIdentifier();
			}
			else if (field.tag == 0xa1)
			{
				field.content = maskGenAlgorithm = new RsaMgf1Params();
			}
			else if (field.tag == 0xa2)
			{
				field.content = pSourceAlgorithm = new AlgorithmIdentifier();
			}
			offset = field.decode(data, offset);
			if (!field.decoded)
			{
				return offset;
			}
		}
		return finishDecode(data, offset);
	}
}
