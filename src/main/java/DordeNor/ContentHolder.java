package DordeNor;

/**
 * The explicitly tagged content of a ContentInfo or a bag: [n] EXPLICIT ANY DEFINED BY a type
 * identifier. {@link #value} is the element inside, chosen by the type when decoding.
 */
class ContentHolder extends AsnElement
{
	public AsnElement value = new AsnElement();

	public ContentHolder()
	{
		this(0xa0);
	}

	public ContentHolder(int tag)
	{
		this.tag = tag;
	}

	/**
	 * Decodes the content at the offset into the element given.
	 */
	public int decode(byte[] data, int offset, AsnElement inner)
	{
		value = inner;
		return decode(data, offset);
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		return decodeFields(data, offset, new AsnElement[] { value });
	}

	@Override
	public void encode(DerReader writer)
	{
		encodeFields(writer, new AsnElement[] { value });
	}
}
