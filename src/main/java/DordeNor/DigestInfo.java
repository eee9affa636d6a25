package DordeNor;

/**
 * DigestInfo ::= SEQUENCE { digestAlgorithm AlgorithmIdentifier, digest OCTET STRING }, what an RSA
 * PKCS#1 v1.5 signature holds.
 */
class DigestInfo extends AsnElement
{
	public AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier();
	public BytesPacket digest = new BytesPacket();

	public DigestInfo()
	{
		tag = 0x30;
		digestAlgorithm.params = new NullElement();
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		digestAlgorithm.params = new AsnElement();
		digestAlgorithm.params.optional = true;
		return decodeFields(data, offset, new AsnElement[] { digestAlgorithm, digest });
	}

	@Override
	public void encode(DerReader writer)
	{
		encodeFields(writer, new AsnElement[] { digestAlgorithm, digest });
	}
}
