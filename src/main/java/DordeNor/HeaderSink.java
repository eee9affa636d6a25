package DordeNor;

/**
 * Receives the headers {@link HeaderParser} reads: each header's value, then its parameters.
 */
interface HeaderSink
{
	void setValue(String name, String value);

	void setParameter(String name, String value);
}
