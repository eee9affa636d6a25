package DordeNor;

import java.nio.charset.StandardCharsets;

/**
 * An OpenPGP packet (RFC 4880): its tag and body. A packet set from its content is parsed by
 * {@link #readBody()} when a field is first read; a changed packet writes its body again with
 * {@link #writeBody(ByteBuilder3)}. Subclasses read their fields with the read helpers and write them
 * with the write helpers.
 */
class PacketBase
{
	private int tag = 0;
	private boolean newFormat = true;
	private final ByteBuilder3 body = new ByteBuilder3();
	private boolean parsed = true;
	private boolean modified = false;
	private int position = 0;

	/**
	 * The description {@link #toString()} builds.
	 */
	protected ByteBuilder3 output = new ByteBuilder3();

	public void setTag(int tag)
	{
		this.tag = tag;
	}

	public int getType()
	{
		return tag;
	}

	/**
	 * Whether the header is written in the new format (else the old one).
	 */
	public void setNewFormat(boolean newFormat)
	{
		this.newFormat = newFormat;
	}

	/**
	 * Empties the packet.
	 */
	public void reset()
	{
		tag = 0;
		body.clear();
		parsed = true;
		modified = false;
	}

	/**
	 * Sets the tag and the body as read; the fields are parsed from it when first read.
	 */
	public void setContent(int tag, byte[] data)
	{
		this.tag = tag;
		body.setContent(data);
		parsed = false;
		modified = false;
	}

	/**
	 * The body, written again when the packet has changed.
	 */
	public byte[] getData()
	{
		return getBody();
	}

	public byte[] getBody()
	{
		if (modified)
		{
			ensureParsed();
			ByteBuilder3 written = new ByteBuilder3();
			writeBody(written);
			body.setContent(written.getBytes());
			modified = false;
		}
		return body.getBytes();
	}

	public int getLength()
	{
		return getBody().length;
	}

	/**
	 * The packet: its header, in the new or old format, then its body.
	 */
	public byte[] getEncoded()
	{
		byte[] data = getBody();
		ByteBuilder3 packet = new ByteBuilder3();
		if (newFormat)
		{
			packet.appendByte(0xC0 | tag);
			if (data.length < 192)
			{
				packet.appendByte(data.length);
			}
			else if (data.length < 8384)
			{
				packet.appendByte(((data.length - 192) >> 8) + 192);
				packet.appendByte((data.length - 192) & 0xff);
			}
			else
			{
				packet.appendByte(0xff);
				writeInt(packet, data.length, 4);
			}
		}
		else
		{
			int size = data.length < 0x100 ? 1 : data.length < 0x10000 ? 2 : 4;
			packet.appendByte(0x80 | (tag << 2) | (size == 1 ? 0 : size == 2 ? 1 : 2));
			writeInt(packet, data.length, size);
		}
		packet.append(data);
		return packet.getBytes();
	}

	/**
	 * Parses the fields from the body if that was not done yet.
	 */
	protected void ensureParsed()
	{
		if (!parsed)
		{
			parsed = true;
			position = 0;
			readBody();
		}
	}

	protected void markModified()
	{
		ensureParsed();
		modified = true;
	}

	protected boolean isModified()
	{
		return modified;
	}

	/**
	 * Reads the fields from the body; a packet of another kind keeps its body as it is.
	 */
	protected void readBody()
	{
	}

	/**
	 * Writes the fields as the body.
	 */
	protected void writeBody(ByteBuilder3 target)
	{
		target.append(body.getBytes());
	}

	private void need(int count)
	{
		if (position + count > body.length())
		{
			throw new CodedException(105, CryptoUtil.errorMessage(105));
		}
	}

	/**
	 * Reads a big-endian number of the size in bytes.
	 */
	protected int readInt(int size)
	{
		need(size);
		int value = 0;
		byte[] data = body.getBuffer();
		for (int i = 0; i < size; i++)
		{
			value = (value << 8) | (data[position++] & 0xff);
		}
		return value;
	}

	/**
	 * Reads a time (seconds since 1970) as milliseconds.
	 */
	protected long readTime()
	{
		return (readInt(4) & 0xffffffffL) * 1000;
	}

	/**
	 * Reads count bytes into the target.
	 */
	protected void readBytes(ByteBuilder3 target, int count)
	{
		need(count);
		target.append(body.getBuffer(), position, position + count);
		position += count;
	}

	/**
	 * Reads a multiprecision integer (its length in bits, then its bytes) into the target.
	 */
	protected void readMpi(ByteBuilder3 target)
	{
		int bits = readInt(2);
		readBytes(target, (bits + 7) / 8);
	}

	protected void writeInt(ByteBuilder3 target, int value, int size)
	{
		for (int i = size - 1; i >= 0; i--)
		{
			target.appendByte(value >>> (8 * i));
		}
	}

	/**
	 * Writes a time in milliseconds as seconds since 1970.
	 */
	protected void writeTime(ByteBuilder3 target, long time)
	{
		writeInt(target, (int)(time / 1000), 4);
	}

	/**
	 * Writes the first length bytes of a big-endian number as a multiprecision integer.
	 */
	protected void writeMpi(ByteBuilder3 target, byte[] value, int length)
	{
		int start = 0;
		while (start < length && value[start] == 0)
		{
			start++;
		}
		int bits = start == length ? 0 : (length - start - 1) * 8 + (32 - Integer.numberOfLeadingZeros(value[start] & 0xff));
		writeInt(target, bits, 2);
		target.append(value, start, length);
	}

	/**
	 * Writes the text in UTF-8.
	 */
	protected void writeString(ByteBuilder3 target, String text)
	{
		target.append(text.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public String toString()
	{
		output.clear();
		output.appendText("Tag: ");
		output.appendNumber(tag);
		output.appendText(", Length: ");
		output.appendNumber(getLength());
		return output.getText();
	}
}
