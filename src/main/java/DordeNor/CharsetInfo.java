package DordeNor;

/**
 * A MySQL character set and collation, by the collation id clients send, with the Java encoding
 * that reads and writes its text.
 */
final class CharsetInfo
{
	public static final int UTF8_GENERAL_CI = 33;
	public static final int BINARY = 63;

	private static final Object[][] KNOWN = {
		{ 8, "latin1", "latin1_swedish_ci", "windows-1252" },
		{ 11, "ascii", "ascii_general_ci", "US-ASCII" },
		{ 33, "utf8", "utf8_general_ci", "UTF-8" },
		{ 45, "utf8mb4", "utf8mb4_general_ci", "UTF-8" },
		{ 46, "utf8mb4", "utf8mb4_bin", "UTF-8" },
		{ 47, "latin1", "latin1_bin", "windows-1252" },
		{ 48, "latin1", "latin1_general_ci", "windows-1252" },
		{ 63, "binary", "binary", "ISO-8859-1" },
		{ 83, "utf8", "utf8_bin", "UTF-8" },
		{ 192, "utf8", "utf8_unicode_ci", "UTF-8" },
		{ 224, "utf8mb4", "utf8mb4_unicode_ci", "UTF-8" },
		{ 255, "utf8mb4", "utf8mb4_0900_ai_ci", "UTF-8" },
	};

	private final int id;
	private final String name;
	private final String collation;
	private final String encodingName;

	private CharsetInfo( final int id, final String name, final String collation, final String encodingName )
	{
		this.id = id;
		this.name = name;
		this.collation = collation;
		this.encodingName = encodingName;
	}

	/**
	 * The character set of a collation id; ids not known here are read as utf8.
	 */
	public static CharsetInfo forId( final int id )
	{
		for (Object[] row : KNOWN)
		{
			if (((Integer) row[0]).intValue() == id)
			{
				return new CharsetInfo( id, (String) row[1], (String) row[2], (String) row[3] );
			}
		}
		if (id >= 224 && id <= 247 || id >= 255 && id <= 323)
		{
			return new CharsetInfo( id, "utf8mb4", "utf8mb4_general_ci", "UTF-8" );
		}
		return forId( UTF8_GENERAL_CI );
	}

	/**
	 * The character set of a name such as utf8 or latin1 (as SET NAMES gives it), or null.
	 */
	public static CharsetInfo forName( final String name )
	{
		for (Object[] row : KNOWN)
		{
			if (((String) row[1]).equalsIgnoreCase( name ) || ((String) row[2]).equalsIgnoreCase( name ))
			{
				return new CharsetInfo( ((Integer) row[0]).intValue(), (String) row[1], (String) row[2], (String) row[3] );
			}
		}
		return null;
	}

	/**
	 * The character sets and collations the server knows, by collation id.
	 */
	public static CharsetInfo[] all()
	{
		CharsetInfo[] list = new CharsetInfo[KNOWN.length];
		for (int i = 0; i < KNOWN.length; i++)
		{
			list[i] = forId( ((Integer) KNOWN[i][0]).intValue() );
		}
		return list;
	}

	public int getId()
	{
		return this.id;
	}

	public String getName()
	{
		return this.name;
	}

	public String getCollation()
	{
		return this.collation;
	}

	/**
	 * The most bytes a character takes.
	 */
	public int getMaxLength()
	{
		return "utf8mb4".equals( this.name ) ? 4 : "utf8".equals( this.name ) ? 3 : 1;
	}

	public String getEncodingName()
	{
		return this.encodingName;
	}
}
