package DordeNor;

/**
 * Container for Content-Type and Hash objects.
 */
class ContentInfoHandler extends AsnElement
{
	/**
	 * 48 is the DER tag of a constructed SEQUENCE.
	 */
	public ContentInfoHandler()
	{
		tag = 48;
	}

	ObjectIdentifier ctField = new ObjectIdentifier();
	ContentHolder hash = new ContentHolder(160);
	CmsAttributeSet length = new CmsAttributeSet();

	@Override
	public void encode(DerReader writer)
	{
		// The contents go into a separate buffer first, so wrap can prefix the tag and length once
		// the total size is known.
		DerReader contentInfo = new DerReader();

		ctField.encode(contentInfo);
		hash.encode(contentInfo);

		if (length.isPresent())
		{
			// The optional attribute set is written with the DER SET tag 49, and only when it is
			// present.
			length.setTag(49);

			length.encode(contentInfo);
		}

		// Write tag
		contentInfo.wrap(tag);

		writer.write(contentInfo.toByteArray());
	}

	/**
	 * Parses the Content-Info object from a stream of byte data.
	 *
	 * @param data The stream to parse
	 * @param parsePos The start position
	 * @return The new position after parsing
	 */
	@Override
	protected int decodeContents(byte[] data, int parsePos)
	{
		// Each decode returns the new position. If a part fails, the position reached is returned
		// without reading the trailer.
		parsePos = ctField.decode(data, parsePos);

		if (!ctField.decoded)
		{
			return parsePos;
		}

		// The content-type OID decides whether hash is decoded as a KeyBagValue or a CertBagValue.
		if (ctField.oid.equals("1.2.840.113549.1.12.10.1.2"))
		{
			parsePos = hash.decode(data, parsePos, new KeyBagValue());
			if (!hash.decoded)
			{
				return parsePos;
			}
		}
		else if (ctField.oid.equals("1.2.840.113549.1.12.10.1.3"))
		{
			parsePos = hash.decode(data, parsePos, new CertBagValue());
			if (!hash.decoded)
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
			// The presence flag is read once per instance. Later decodes reuse the first decision.
			if (!ctHeaderFound)
			{
				readHeaderFlag(data, parsePos);
			}

			if (length.isPresent())
			{
				parsePos = length.decode(data, parsePos);
			}
		}

		// Attempt to parse the trailer
		return finishDecode(data, parsePos);
	}

	private boolean ctHeaderFound = false;

	/**
	 * Looks at the next tag without consuming it. Only tag 49 marks the attribute set as present.
	 */
	private void readHeaderFlag(byte[] data, int parsePos)
	{
		// The length field is present when the next byte is 49
		if (peekTag(data, parsePos) == 49)
		{
			length.setPresent(true);
		}
		else
		{
			length.setPresent(false);
		}

		ctHeaderFound = true;
	}
}
