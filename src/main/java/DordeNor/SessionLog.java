package DordeNor;

/**
 * The log of a server and its client sessions.
 */
interface SessionLog
	extends Logger
{
	/**
	 * @param level
	 * 			0 for errors, 1 for information, 2 for the statements run.
	 * @param sessionId
	 * 			The session the line is about, or null for the server.
	 * @param text
	 * 			The line.
	 */
	public void write( int level, String sessionId, String text );

	@Override
	public default void log( int level, String source, String message )
	{
		write( level, source, message );
	}
}
