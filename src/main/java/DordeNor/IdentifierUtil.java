package DordeNor;

/**
 * Names of the memory tables: a statement names a memory table with the mark #TEMP after its name (Orders#TEMP);
 * the connection keeps the table under its name without the mark.
 */
class IdentifierUtil
{
	private static final String TEMP_MARK = "#TEMP";

	/**
	 * The name of a memory table without its mark.
	 */
	static String normalize(String name)
	{
		if (name != null && name.length() > TEMP_MARK.length() && name.toUpperCase().endsWith(TEMP_MARK))
			return name.substring(0, name.length() - TEMP_MARK.length());
		return name;
	}
}
