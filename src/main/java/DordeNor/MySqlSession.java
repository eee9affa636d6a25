/*
 * Handles one MySQL client connection. Data callbacks go to the owning server's events, and
 * execute runs each command packet through a dispatcher created on first use. While a command
 * runs, the context is marked Busy; whether it returns or fails, the last-activity time is then
 * stamped and the state goes back to Idle. Failures come back as an ErrorResponse instead of
 * propagating.
 */
package DordeNor;

import java.net.Socket;

/**
 * MySQL server client session.
 */
class MySqlSession
	extends ServerSession
{

	private MySqlServer server;
	private CommandDispatcher handler;
	private final CommandHandler commandHandler;



	/**
	 * Create a new MySQL client session.
	 * @param app
	 * 			MySQL server instance.
	 * @param s
	 * 			Network connection.
	 * @param id
	 * 			Unique session identifier.
	 * @param mgr
	 * 			Session log.
	 * @param factory
	 * 			Command handler.
	 */
	public MySqlSession( final MySqlServer app, final Socket s, final String id, final SessionLog mgr,
		final CommandHandler factory )
	{
		super( app, s, id, mgr );
		this.server = app;
		this.commandHandler = factory;
	}


	@Override
	protected void onData( final String alias, final byte[] data )
	{
		this.server.fireDataEvent( alias, data );
	}
	
	@Override
	protected void onSecondaryData( final String s, final byte[] data )
	{
		this.server.fireSecondaryDataEvent( s, data );	
	}
	
	@Override
	protected CommandResult execute( final CommandPacket header )
	{
		// The dispatcher is created lazily from the session context and log, then reused for later
		// commands.
		if( null == this.handler )
			this.handler = new CommandDispatcher( this.context, this.log );

		this.context.setCommand( header.getCommand() );
		this.context.setState( SessionState.Busy );
		try
		{
			return this.handler.dispatch( header );
		}
		catch( RuntimeException e )
		{
			ErrorInfo error = ErrorInfo.DEFAULT.withMessage( ApplicationException.messageOf( e ) );
			this.log.write( 0, getSessionId(), ErrorFormatter.format( e ) );
			return new ErrorResponse( this.context, error );
		}
		catch( Exception e )
		{
			ErrorInfo error = ErrorInfo.DEFAULT.withMessage( ApplicationException.messageOf( e ) );
			this.log.write( 0, getSessionId(), error.getMessage() );
			return new ErrorResponse( this.context, error );
		}
		finally
		{
			this.context.setLastActivity( System.currentTimeMillis() );
			this.context.setState( SessionState.Idle );
		}
	}
}
