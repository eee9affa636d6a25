package DordeNor;

/**
 * What a {@link JsonEngine} reports to the component it works for about the document it reads.
 */
interface JsonHost
{
	/**
	 * An element starts.
	 */
	void trace(String name);

	/**
	 * The text of a value.
	 */
	void info(String text);

	/**
	 * An element ends.
	 */
	void warning(String name);

	/**
	 * The text read is not JSON.
	 */
	void error(String message);
}
