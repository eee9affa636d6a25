package DordeNor;

/**
 * EnvelopedData ::= SEQUENCE { version INTEGER, originatorInfo [0] IMPLICIT OriginatorInfo OPTIONAL,
 * recipientInfos SET OF RecipientInfo, encryptedContentInfo EncryptedContentInfo,
 * unprotectedAttrs [1] IMPLICIT SET OF Attribute OPTIONAL } (CMS).
 */
class EnvelopedData extends AsnElement
{
	public Asn1Integer version = new Asn1Integer();
	public AsnElement originatorInfo = new AsnElement(0xa0);
	public RecipientInfoList recipientInfos = new RecipientInfoList();
	public TrailerEncoder encryptedContentInfo = new TrailerEncoder();
	public CmsAttributeSet unprotectedAttrs = new CmsAttributeSet();

	public EnvelopedData()
	{
		tag = 0x30;
		originatorInfo.optional = true;
		originatorInfo.setPresent(false);
		unprotectedAttrs.setTag(0xa1);
		unprotectedAttrs.optional = true;
		unprotectedAttrs.setPresent(false);
	}

	private AsnElement[] fields()
	{
		return new AsnElement[] { version, originatorInfo, recipientInfos, encryptedContentInfo, unprotectedAttrs };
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
