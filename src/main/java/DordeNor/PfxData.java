package DordeNor;

/**
 * PFX ::= SEQUENCE { version INTEGER, authSafe ContentInfo, macData MacData OPTIONAL } (PKCS#12).
 */
class PfxData extends AsnElement
{
	public Asn1Integer version = new Asn1Integer();
	public ContentInfo authSafe = new ContentInfo();
	public AsnElement macData = new AsnElement(0x30);

	public PfxData()
	{
		tag = 0x30;
		macData.optional = true;
		macData.setPresent(false);
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		return decodeFields(data, offset, new AsnElement[] { version, authSafe, macData });
	}

	@Override
	public void encode(DerReader writer)
	{
		encodeFields(writer, new AsnElement[] { version, authSafe, macData });
	}
}
