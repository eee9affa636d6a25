package DordeNor;

/**
 * KeyTransRecipientInfo ::= SEQUENCE { version INTEGER, rid IssuerAndSerialNumber,
 * keyEncryptionAlgorithm AlgorithmIdentifier, encryptedKey OCTET STRING } (CMS).
 */
class KeyTransRecipientInfo extends AsnElement
{
	public Asn1Integer version = new Asn1Integer();
	public IssuerAndSerialNumber recipientId = new IssuerAndSerialNumber();
	public AlgorithmIdentifier keyEncryptionAlgorithm = new AlgorithmIdentifier();
	public BytesPacket encryptedKey = new BytesPacket();

	public KeyTransRecipientInfo()
	{
		tag = 0x30;
	}

	private AsnElement[] fields()
	{
		return new AsnElement[] { version, recipientId, keyEncryptionAlgorithm, encryptedKey };
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		return decodeFields(data, offset, fields());
	}

	@Override
	public void encode(DerReader writer)
	{
		encodeFields(writer, fields());
	}
}
