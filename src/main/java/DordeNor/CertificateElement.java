package DordeNor;

/**
 * Certificate ::= SEQUENCE { tbsCertificate TBSCertificate, signatureAlgorithm AlgorithmIdentifier,
 * signature BIT STRING }. A decoded certificate is written back with the octets it was read from.
 */
class CertificateElement extends AsnElement
{
	public TaggedRecord tbs = new TaggedRecord();
	public AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier();
	public AsnElement signature = new AsnElement(3);
	public byte[] encoded = null;

	public CertificateElement()
	{
		tag = 0x30;
	}

	@Override
	public int decode(byte[] data, int offset)
	{
		int start = offset;
		offset = super.decode(data, offset);
		if (decoded)
		{
			encoded = CodecUtil.copyRange(data, start, offset - start);
		}
		return offset;
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		offset = tbs.decode(data, offset);
		if (!tbs.decoded)
		{
			return offset;
		}
		offset = signatureAlgorithm.decode(data, offset);
		if (!signatureAlgorithm.decoded)
		{
			return offset;
		}
		offset = signature.decode(data, offset);
		if (!signature.decoded)
		{
			return offset;
		}
		return finishDecode(data, offset);
	}

	@Override
	public void encode(DerReader writer)
	{
		if (encoded != null)
		{
			writer.write(encoded);
			return;
		}
		DerReader content = new DerReader();
		tbs.encode(content);
		signatureAlgorithm.encode(content);
		signature.encode(content);
		content.wrap(tag);
		writer.write(content.toByteArray());
	}
}
