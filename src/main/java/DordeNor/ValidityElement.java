package DordeNor;

/**
 * Validity ::= SEQUENCE { notBefore Time, notAfter Time }, each Time a UTCTime (tag 23) or a
 * GeneralizedTime (tag 24).
 */
class ValidityElement extends AsnElement
{
	public AsnElement notBefore = new AsnElement();
	public AsnElement notAfter = new AsnElement();

	public ValidityElement()
	{
		tag = 0x30;
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		offset = notBefore.decode(data, offset);
		if (!notBefore.decoded)
		{
			return offset;
		}
		offset = notAfter.decode(data, offset);
		if (!notAfter.decoded)
		{
			return offset;
		}
		return finishDecode(data, offset);
	}

	@Override
	public void encode(DerReader writer)
	{
		DerReader content = new DerReader();
		notBefore.encode(content);
		notAfter.encode(content);
		content.wrap(tag);
		writer.write(content.toByteArray());
	}
}
