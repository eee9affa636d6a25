package DordeNor;

/**
 * KeyTransRecipientInfo ::= SEQUENCE { version INTEGER, rid RecipientIdentifier,
 * keyEncryptionAlgorithm AlgorithmIdentifier, encryptedKey OCTET STRING } (CMS); the recipient is named
 * by issuer and serial number, or by subject key identifier ([0]).
 */
class KeyTransRecipientInfo extends AsnElement
{
	public Asn1Integer version = new Asn1Integer();
	public IssuerAndSerialNumber recipientId = new IssuerAndSerialNumber();
	public AlgorithmIdentifier keyEncryptionAlgorithm = new AlgorithmIdentifier();
	public AsnElement subjectKeyId = new AsnElement(0x80);
	public BytesPacket encryptedKey = new BytesPacket();

	public KeyTransRecipientInfo()
	{
		tag = 0x30;
		recipientId.optional = true;
		subjectKeyId.optional = true;
		subjectKeyId.setPresent(false);
	}

	private AsnElement[] fields()
	{
		return new AsnElement[] { version, recipientId, subjectKeyId, keyEncryptionAlgorithm, encryptedKey };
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
