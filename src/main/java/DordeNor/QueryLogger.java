package DordeNor;

import java.util.logging.Level;

/**
 * Traces the statements a session runs on tables, through java.util.logging (logger DordeNor.QueryLogger,
 * level FINE).
 */
final class QueryLogger
{
	private static final java.util.logging.Logger TRACE = java.util.logging.Logger.getLogger( QueryLogger.class.getName() );

	private final String sessionId;

	public QueryLogger( final String sessionId )
	{
		this.sessionId = sessionId;
	}

	public void log( final Statement2 statement )
	{
		if (TRACE.isLoggable( Level.FINE ))
		{
			TRACE.fine( Messages.format( "[{0}] {1}", this.sessionId, statement.getSql() ) );
		}
	}
}
