package DordeNor;

/**
 * Collects the content lines of iCalendar text (RFC 5545), each ended by CRLF.
 */
class ICalWriter
{
	private final StringBuilder output = new StringBuilder();

	public void writeLine(String line)
	{
		output.append(line).append("\r\n");
	}

	public String getOutput()
	{
		return output.toString();
	}
}
