package DordeNor;

/**
 * Receives the log lines of a server part.
 */
interface Logger
{
	/**
	 * @param level
	 * 			0 for errors, 1 for information, 2 for the statements run.
	 * @param source
	 * 			The session or database the line is about, or null.
	 * @param message
	 * 			The line.
	 */
	public void log( int level, String source, String message );

	/**
	 * Reports a line, as log does.
	 */
	public default void report( final int level, final String source, final String message )
	{
		log( level, source, message );
	}
}
