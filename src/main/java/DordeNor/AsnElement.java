package DordeNor;

/**
 * An ASN.1 element: its tag, its content octets and whether it is present.
 * <p>
 * {@link #decode(byte[], int)} reads the tag and length at an offset and hands the content to
 * {@link #decodeContents(byte[], int)}, which constructed types override to decode their fields in turn
 * and end with {@link #finishDecode(byte[], int)}. {@link #encode(DerReader)} writes the element;
 * constructed types override it to write their fields and wrap them in their tag.
 * An element whose tag is 0 accepts any tag and keeps the one it reads.
 */
class AsnElement
{
	public int tag = 0;
	public byte[] value = CodecUtil.EMPTY_BYTES;
	public boolean present = true;

	/**
	 * Whether the element may be left out of a SEQUENCE: {@link #decodeFields} then takes it when the next
	 * tag is its tag (any tag for tag 0) and the SEQUENCE has content left.
	 */
	public boolean optional = false;
	public boolean decoded = false;
	protected int contentLength = 0;
	protected int contentEnd = 0;
	protected boolean indefinite = false;

	/**
	 * Whether the content is octets, which a constructed encoding gives in chunks.
	 */
	protected boolean octets = false;

	public AsnElement()
	{
	}

	public AsnElement(int tag)
	{
		this.tag = tag;
	}

	public void setTag(int tag)
	{
		this.tag = tag;
	}

	public boolean isPresent()
	{
		return present;
	}

	public void setPresent(boolean present)
	{
		this.present = present;
	}

	/**
	 * The tag at the offset, or -1 past the end of the data.
	 */
	protected int peekTag(byte[] data, int offset)
	{
		if (offset >= data.length)
		{
			return -1;
		}
		return data[offset] & 0xff;
	}

	/**
	 * Decodes the element at the offset. Returns the offset after it; if the data does not hold the whole
	 * element, returns the offset unchanged and leaves {@link #decoded} false.
	 */
	public int decode(byte[] data, int offset)
	{
		if (decoded || offset >= data.length)
		{
			return offset;
		}
		int readTag = data[offset] & 0xff;
		if (tag != 0 && readTag != tag)
		{
			throw new CertStoreException(222, "Unexpected ASN.1 tag " + readTag + ", expected " + tag + ".");
		}
		int total = DerReader.elementLength(data, offset);
		if (total < 0)
		{
			return offset;
		}
		int header = DerReader.headerLength(data, offset);
		tag = readTag;
		indefinite = (data[offset + 1] & 0xff) == 0x80;
		contentEnd = offset + total;
		contentLength = total - header - (indefinite ? 2 : 0);
		if ((readTag & 0x20) != 0 && (readTag == 0x24 || octets))
		{
			value = DerReader.joinChunks(data, offset + header, offset + header + contentLength);
		}
		else
		{
			value = CodecUtil.copyRange(data, offset + header, contentLength);
		}
		int end = decodeContents(data, offset + header);
		return decoded ? end : offset;
	}

	/**
	 * Decodes the content that starts at the offset; the content octets are already in {@link #value}.
	 */
	protected int decodeContents(byte[] data, int offset)
	{
		return finishDecode(data, offset + contentLength);
	}

	/**
	 * Marks the element decoded and returns the offset after it.
	 */
	protected int finishDecode(byte[] data, int offset)
	{
		decoded = true;
		return contentEnd;
	}

	/**
	 * Decodes an element that fills the data.
	 */
	public void decode(byte[] data)
	{
		decoded = false;
		decode(data, 0);
		if (!decoded)
		{
			throw new CertStoreException(222, "Error decoding ASN.1 data: the data ends before the element.");
		}
	}

	/**
	 * Writes the tag, the length and the content octets.
	 */
	public void encode(DerReader writer)
	{
		writer.write(DerReader.encodeElement(tag, value));
	}

	/**
	 * Decodes the fields of a SEQUENCE in turn from the offset, skipping those not present, and ends the
	 * element when all are decoded.
	 */
	protected int decodeFields(byte[] data, int offset, AsnElement[] fields)
	{
		int end = contentEnd - (indefinite ? 2 : 0);
		for (int i = 0; i < fields.length; i++)
		{
			if (fields[i].optional)
			{
				fields[i].setPresent(offset < end && (fields[i].tag == 0 || peekTag(data, offset) == fields[i].tag));
			}
			if (!fields[i].isPresent())
			{
				continue;
			}
			offset = fields[i].decode(data, offset);
			if (!fields[i].decoded)
			{
				return offset;
			}
		}
		return finishDecode(data, offset);
	}

	/**
	 * Writes the fields that are present under the element's tag.
	 */
	protected void encodeFields(DerReader writer, AsnElement[] fields)
	{
		DerReader content = new DerReader();
		for (int i = 0; i < fields.length; i++)
		{
			if (fields[i].isPresent())
			{
				fields[i].encode(content);
			}
		}
		content.wrap(tag);
		writer.write(content.toByteArray());
	}

	/**
	 * Forgets what was decoded: the content octets and the decoded state.
	 */
	public void clear()
	{
		value = CodecUtil.EMPTY_BYTES;
		decoded = false;
	}

	public byte[] encode()
	{
		DerReader writer = new DerReader();
		encode(writer);
		return writer.toByteArray();
	}
}
