package DordeNor;

/**
 * Parses a gzip member header (RFC 1952): the fixed ten bytes, then the optional extra
 * field, file name, comment and header CRC that the flags announce, in that order.
 */
class GzipHeaderParser extends StreamHeaderParser
{
	/** The flag bits of the optional fields, in the order the fields come. */
	private static final int[] FIELDS = { 4, 8, 16, 2 };

	private int count;
	private int flags;
	private int field;
	private int remaining;

	@Override
	protected boolean accept(int b) throws CertStoreException
	{
		if (b < 0)
		{
			return false;
		}
		if (count < 10)
		{
			if ((count == 0 && b != 0x1F) || (count == 1 && b != 0x8B) || (count == 2 && b != 8))
			{
				throw new CertStoreException(127, "The gzip header is invalid.");
			}
			if (count == 3)
			{
				flags = b;
			}
			return ++count == 10 && nextField(0);
		}
		switch (FIELDS[field])
		{
			case 4:
				if (count < 12)
				{
					remaining |= b << (8 * (count++ - 10));
					return count == 12 && remaining == 0 && nextField(field + 1);
				}
				return --remaining == 0 && nextField(field + 1);
			case 8:
			case 16:
				return b == 0 && nextField(field + 1);
			default:
				return --remaining == 0;
		}
	}

	/**
	 * Moves to the first field, from index <code>from</code> on, that the flags announce.
	 *
	 * @return whether there is none, i.e. the header is complete.
	 */
	private boolean nextField(int from)
	{
		for (field = from; field < FIELDS.length; field++)
		{
			if ((flags & FIELDS[field]) != 0)
			{
				remaining = FIELDS[field] == 2 ? 2 : 0;
				return false;
			}
		}
		return true;
	}
}
