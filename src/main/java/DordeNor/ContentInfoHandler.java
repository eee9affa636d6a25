package DordeNor;

/**
 * Container for Content-Type and Hash objects.
 */
class ContentInfoHandler extends Codec
{
	public ContentInfoHandler()
	{
		tag = 48;
	}

	ContentTypeField ctField = new ContentTypeField();
	HashStream hash = new HashStream(160);
	LengthEncoder length = new LengthEncoder();

	@Override
	public void writeTo(EncodedWriter writer) throws CodedException
	{
		EncodedWriter contentInfo = new EncodedWriter();

		ctField.writeTo(contentInfo);
		hash.writeTo(contentInfo);

		if (length.isIndefinite())
		{
			length.writeByte(49);

			length.writeTo(contentInfo);
		}

		// Write tag
		contentInfo.writeTag(tag);

		writer.write(contentInfo.toBytes());
	}

	/**
	 * Parses the Content-Info object from a stream of byte data.
	 *
	 * @param data The stream to parse
	 * @param parsePos The start position
	 * @return The new position after parsing
	 */
	@Override
	protected int parseContent(byte[] data, int parsePos)
	{
		parsePos = ctField.parse(data, parsePos);

		if (!ctField.valid)
		{
			return parsePos;
		}

		if (ctField.oid.equals("1.2.840.113549.1.12.10.1.2"))
		{
			parsePos = hash.process(data, parsePos, new KeyDecryptor());
			if (!ctField.valid)
			{
				return parsePos;
			}
		}
		else if (ctField.oid.equals("1.2.840.113549.1.12.10.1.3"))
		{
			parsePos = hash.process(data, parsePos, new CipherDecryptor());
			if (!ctField.valid)
			{
				return parsePos;
			}
		}
		else
		{
			new CodedException(224, "Unrecognized Content-Type object identifier " + ctField.oid);
		}

		// Set the parse position
		if (parsePos < data.length)
		{
			if (!ctHeaderFound)
			{
				readHeaderFlag(data, parsePos);
			}

			if (length.isIndefinite())
			{
				parsePos = length.decodeLength(data, parsePos);
			}
		}

		// Attempt to parse the trailer
		return parseTrailer(data, parsePos);
	}

	private boolean ctHeaderFound = false;

	private void readHeaderFlag(byte[] data, int parsePos)
	{
		// The length field is present when the next byte is 49
		if (peekByte(data, parsePos) == 49)
		{
			length.setIndefinite(true);
		}
		else
		{
			length.setIndefinite(false);
		}

		ctHeaderFound = true;
	}
}
