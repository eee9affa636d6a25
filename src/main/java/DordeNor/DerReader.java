package DordeNor;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * A DER buffer. Built with no data it is a writer: elements are appended with {@link #write(byte[])}
 * and {@link #wrap(int)} puts everything written so far under a tag. Built on data it reads: the data is a
 * list of elements; {@link #get(int)} returns one of them as a reader over its content, and
 * {@link #parse()} steps into the first element.
 */
class DerReader
{
	private ByteArrayOutputStream output;
	private byte[] data;
	private int tag = -1;
	private boolean sequence = false;
	private int position = 0;
	private int end = -1;

	public DerReader()
	{
		output = new ByteArrayOutputStream();
	}

	public DerReader(byte[] data)
	{
		this.data = data == null ? CodecUtil.EMPTY_BYTES : data;
	}

	private DerReader(int tag, byte[] content)
	{
		this.tag = tag;
		this.data = content;
	}

	// Writing.

	public void write(byte[] bytes)
	{
		output.write(bytes, 0, bytes.length);
	}

	/**
	 * Replaces what was written with one element of the tag that holds it.
	 */
	public void wrap(int tag)
	{
		byte[] content = output.toByteArray();
		output.reset();
		write(encodeElement(tag, content));
	}

	/**
	 * What was written, under a SEQUENCE tag when {@link #beginSequence()} was called.
	 */
	public byte[] toByteArray()
	{
		return sequence ? encodeElement(0x30, output.toByteArray()) : output.toByteArray();
	}

	/**
	 * Makes what is written the content of a SEQUENCE.
	 */
	public void beginSequence()
	{
		sequence = true;
	}

	/**
	 * Writes an element of the tag with no content.
	 */
	public void writeEmpty(int tag)
	{
		write(encodeElement(tag, CodecUtil.EMPTY_BYTES));
	}

	public void writeOid(String oid)
	{
		write(encodeElement(6, encodeOid(oid)));
	}

	public void writeInt(BigInteger number)
	{
		write(encodeElement(2, number.toByteArray()));
	}

	/**
	 * Writes a BIT STRING with no unused bits.
	 */
	public void writeBitString(byte[] bits)
	{
		byte[] content = new byte[bits.length + 1];
		System.arraycopy(bits, 0, content, 1, bits.length);
		write(encodeElement(3, content));
	}

	// Reading.

	/**
	 * The tag of the element read last, else of this element; -1 for the data the reader was built on.
	 */
	public int getTag()
	{
		return tag;
	}

	/**
	 * The content of this element.
	 */
	public byte[] getContent()
	{
		return data;
	}

	/**
	 * Steps into the first element of the data: this reader then reads its content.
	 */
	public void parse()
	{
		DerReader first = get(0);
		tag = first.tag;
		data = first.data;
	}

	/**
	 * The element at the index in the content, or throws when there is none.
	 */
	public DerReader get(int index)
	{
		int position = 0;
		int count = 0;
		while (position < data.length)
		{
			int length = elementLength(data, position);
			if (length < 0)
			{
				break;
			}
			if (count == index)
			{
				int header = headerLength(data, position);
				int contentLength = length - header - ((data[position + 1] & 0xff) == 0x80 ? 2 : 0);
				return new DerReader(data[position] & 0xff, CodecUtil.copyRange(data, position + header, contentLength));
			}
			position += length;
			count++;
		}
		throw new CertStoreException(446, "Error decoding: ASN.1 element " + index + " not found.");
	}

	public int size()
	{
		int position = 0;
		int count = 0;
		while (position < data.length)
		{
			int length = elementLength(data, position);
			if (length < 0)
			{
				break;
			}
			position += length;
			count++;
		}
		return count;
	}

	public DerReader lastChild()
	{
		return get(size() - 1);
	}

	/**
	 * The content of the element at the index.
	 */
	public byte[] getBytes(int index)
	{
		return get(index).data;
	}

	private DerReader find(int childTag)
	{
		if (tag == childTag)
		{
			return this;
		}
		for (int i = 0, n = size(); i < n; i++)
		{
			DerReader child = get(i);
			if (child.tag == childTag)
			{
				return child;
			}
		}
		throw new CertStoreException(446, "Error decoding: ASN.1 element of type " + childTag + " not found.");
	}

	/**
	 * The object identifier of this element, or of its first element that is one.
	 */
	public String getOid()
	{
		return decodeOid(find(6).data);
	}

	/**
	 * The octets of this OCTET STRING, or of its first element that is one.
	 */
	public byte[] getValue()
	{
		return find(4).data;
	}

	/**
	 * The INTEGER of this element, or of its first element that is one.
	 */
	public int getInt()
	{
		return new BigInteger(find(2).data).intValue();
	}

	// Reading in sequence.

	private int limit()
	{
		return end < 0 ? data.length : end;
	}

	/**
	 * Reads the tag and length of the next element and steps into it; returns its content length.
	 */
	public int readHeader()
	{
		int length = elementLength(data, position);
		if (length < 0 || position >= limit())
		{
			throw new CertStoreException(446, "Error decoding: the data ends before the element.");
		}
		int header = headerLength(data, position);
		tag = data[position] & 0xff;
		end = position + length - ((data[position + 1] & 0xff) == 0x80 ? 2 : 0);
		position += header;
		return end - position;
	}

	/**
	 * The content of the next element; {@link #getTag()} is then its tag.
	 */
	public byte[] readBytes()
	{
		int length = elementLength(data, position);
		if (length < 0 || position >= limit())
		{
			throw new CertStoreException(446, "Error decoding: the data ends before the element.");
		}
		int header = headerLength(data, position);
		tag = data[position] & 0xff;
		byte[] content = CodecUtil.copyRange(data, position + header, length - header - ((data[position + 1] & 0xff) == 0x80 ? 2 : 0));
		position += length;
		return content;
	}

	/**
	 * The next element, an INTEGER, as a number.
	 */
	public int readVersion()
	{
		byte[] content = readBytes();
		if (tag != 2)
		{
			throw new CertStoreException(446, "Error decoding: an INTEGER was expected.");
		}
		return new BigInteger(content).intValue();
	}

	public void skipItem()
	{
		readBytes();
	}

	/**
	 * Whether elements are left to read.
	 */
	public boolean hasMore()
	{
		return position < limit();
	}

	// Encoding helpers.

	/**
	 * The length of the tag and length octets of the element at the offset.
	 */
	static int headerLength(byte[] data, int offset)
	{
		int first = data[offset + 1] & 0xff;
		return first < 0x80 || first == 0x80 ? 2 : 2 + (first & 0x7f);
	}

	/**
	 * The whole length of the element at the offset, -1 if the data does not hold all of it.
	 */
	static int elementLength(byte[] data, int offset)
	{
		if (offset + 2 > data.length)
		{
			return -1;
		}
		int first = data[offset + 1] & 0xff;
		if (first == 0x80)
		{
			int position = offset + 2;
			while (position + 2 <= data.length)
			{
				if (data[position] == 0 && data[position + 1] == 0)
				{
					return position + 2 - offset;
				}
				int inner = elementLength(data, position);
				if (inner < 0)
				{
					return -1;
				}
				position += inner;
			}
			return -1;
		}
		int header = headerLength(data, offset);
		if (offset + header > data.length || header > 6)
		{
			return -1;
		}
		long length = first;
		if (first > 0x80)
		{
			length = 0;
			for (int i = 2; i < header; i++)
			{
				length = (length << 8) | (data[offset + i] & 0xff);
			}
		}
		long total = header + length;
		return offset + total > data.length ? -1 : (int)total;
	}

	/**
	 * The octets of the chunks of a constructed string, joined.
	 */
	static byte[] joinChunks(byte[] data, int start, int end)
	{
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		int position = start;
		while (position < end)
		{
			int length = elementLength(data, position);
			if (length < 0)
			{
				break;
			}
			int header = headerLength(data, position);
			if ((data[position] & 0x20) != 0)
			{
				byte[] inner = joinChunks(data, position + header, position + length - ((data[position + 1] & 0xff) == 0x80 ? 2 : 0));
				joined.write(inner, 0, inner.length);
			}
			else
			{
				joined.write(data, position + header, length - header);
			}
			position += length;
		}
		return joined.toByteArray();
	}

	static byte[] encodeElement(int tag, byte[] content)
	{
		int length = content.length;
		byte[] lengthOctets;
		if (length < 0x80)
		{
			lengthOctets = new byte[] { (byte)length };
		}
		else
		{
			int count = length > 0xffffff ? 4 : length > 0xffff ? 3 : length > 0xff ? 2 : 1;
			lengthOctets = new byte[count + 1];
			lengthOctets[0] = (byte)(0x80 | count);
			for (int i = count; i > 0; i--)
			{
				lengthOctets[i] = (byte)length;
				length >>>= 8;
			}
		}
		byte[] element = new byte[1 + lengthOctets.length + content.length];
		element[0] = (byte)tag;
		System.arraycopy(lengthOctets, 0, element, 1, lengthOctets.length);
		System.arraycopy(content, 0, element, 1 + lengthOctets.length, content.length);
		return element;
	}

	/**
	 * Whether the data is one whole element and nothing more.
	 */
	static boolean isValid(byte[] data)
	{
		return data != null && data.length >= 2 && elementLength(data, 0) == data.length;
	}

	static String decodeOid(byte[] content)
	{
		StringBuffer oid = new StringBuffer();
		BigInteger part = BigInteger.ZERO;
		boolean first = true;
		for (int i = 0; i < content.length; i++)
		{
			part = part.shiftLeft(7).or(BigInteger.valueOf(content[i] & 0x7f));
			if ((content[i] & 0x80) == 0)
			{
				if (first)
				{
					int head = part.min(BigInteger.valueOf(80)).intValue() / 40;
					oid.append(head).append('.').append(part.subtract(BigInteger.valueOf(head * 40)));
					first = false;
				}
				else
				{
					oid.append('.').append(part);
				}
				part = BigInteger.ZERO;
			}
		}
		return oid.toString();
	}

	static byte[] encodeOid(String oid)
	{
		String[] parts = oid.split("\\.");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 1; i < parts.length; i++)
		{
			BigInteger part = new BigInteger(parts[i]);
			if (i == 1)
			{
				part = part.add(BigInteger.valueOf(Integer.parseInt(parts[0]) * 40L));
			}
			int groups = Math.max(1, (part.bitLength() + 6) / 7);
			for (int g = groups - 1; g >= 0; g--)
			{
				int bits = part.shiftRight(g * 7).intValue() & 0x7f;
				out.write(g > 0 ? bits | 0x80 : bits);
			}
		}
		return out.toByteArray();
	}
}
