package DordeNor;

import java.util.Vector;

/**
 * An ASN.1 SEQUENCE OF or SET OF: subclasses name the element type in {@link #newElement()}.
 */
class AsnCollection extends AsnElement
{
	public Vector elements = new Vector();

	public AsnCollection()
	{
		tag = 0x30;
	}

	/**
	 * A new element of the collection's type, to decode into.
	 */
	protected AsnElement newElement()
	{
		return new AsnElement();
	}

	public int size()
	{
		return elements.size();
	}

	public AsnElement get(int index)
	{
		return (AsnElement)elements.get(index);
	}

	public void add(AsnElement element)
	{
		elements.add(element);
	}

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		int end = contentEnd - (indefinite ? 2 : 0);
		elements.clear();
		while (offset < end)
		{
			AsnElement element = newElement();
			offset = element.decode(data, offset);
			if (!element.decoded)
			{
				return offset;
			}
			elements.add(element);
		}
		return finishDecode(data, offset);
	}

	@Override
	public void encode(DerReader writer)
	{
		DerReader content = new DerReader();
		for (int i = 0; i < elements.size(); i++)
		{
			get(i).encode(content);
		}
		content.wrap(tag);
		writer.write(content.toByteArray());
	}
}
