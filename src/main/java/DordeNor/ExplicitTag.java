package DordeNor;

/**
 * An explicitly tagged element: the context tag around one element, {@link #content}.
 */
class ExplicitTag extends AsnElement
{
	public AsnElement content = new AsnElement();

	public ExplicitTag(int tag)
	{
		this.tag = tag;
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		offset = content.decode(data, offset);
		if (!content.decoded)
		{
			return offset;
		}
		return finishDecode(data, offset);
	}

	@Override
	public void encode(DerReader writer)
	{
		DerReader inner = new DerReader();
		content.encode(inner);
		inner.wrap(tag);
		writer.write(inner.toByteArray());
	}
}
