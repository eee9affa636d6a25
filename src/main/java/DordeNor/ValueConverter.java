package DordeNor;

/**
 * Converts the text of a value bound to a column of a number or date type into the text the column's values
 * are kept in: the value read as the column's type and written back by the connection's formatter.
 */
class ValueConverter
{
	private final ValueFormatter formatter;
	private final int sqlType;

	ValueConverter(ValueFormatter formatter, int sqlType)
	{
		this.formatter = formatter;
		this.sqlType = sqlType;
	}

	String convert(String value) throws Exception
	{
		if (value == null)
			return null;
		return formatter.format(formatter.parse(value, sqlType, 0));
	}
}
