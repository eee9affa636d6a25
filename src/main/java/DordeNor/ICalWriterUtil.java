package DordeNor;

/**
 * Writes iCalendar properties, <code>NAME;PARAMETERS:VALUE</code>, to an {@link ICalWriter}.
 * A property without a value is left out.
 */
final class ICalWriterUtil
{
	private ICalWriterUtil()
	{
	}

	static void writeProperty(ICalWriter output, String name, String value)
	{
		writePropertyWithParams(output, name, value, "");
	}

	/**
	 * Writes a number; 0 counts as no value.
	 */
	static void writeIntProperty(ICalWriter output, String name, int value)
	{
		if (value != 0)
		{
			writeProperty(output, name, Integer.toString(value));
		}
	}

	static void writePropertyWithParams(ICalWriter output, String name, String value, String params)
	{
		if (value != null && value.length() > 0)
		{
			output.writeLine(name + (params.length() > 0 ? ";" + params : "") + ":" + value);
		}
	}
}
