package DordeNor;

/**
 * Runs the commands of a logged-in client: queries through the statement handler, the database
 * change, ping and quit; other commands are refused with an error.
 */
final class CommandDispatcher
{
	private final Context context;
	private final SessionLog log;

	public CommandDispatcher( final Context context, final SessionLog log )
	{
		this.context = context;
		this.log = log;
	}

	/**
	 * @return the reply, or null when the client quit.
	 */
	public CommandResult dispatch( final CommandPacket packet ) throws Exception
	{
		Session session = this.context.getSession();
		switch (packet.getCommand())
		{
			case CommandPacket.COM_QUIT:
				this.context.close();
				return null;

			case CommandPacket.COM_PING:
			case CommandPacket.COM_SET_OPTION:
				return new OkResult( this.context, new OkPacket( 0 ), false );

			case CommandPacket.COM_INIT_DB:
			{
				String database = packet.getText( this.context.getCharset() ).trim();
				this.log.write( 2, session.getSessionId(), CommandPacket.describe( packet.getCommand() ) + ": " + database );
				ErrorInfo error = session.useDatabase( database );
				if (error != null)
				{
					this.log.write( 0, session.getSessionId(), error.getMessage() );
					return new ErrorResponse( this.context, error );
				}
				return new OkResult( this.context, new OkPacket( 0 ), false );
			}

			case CommandPacket.COM_QUERY:
			{
				ExecuteRequest request = new ExecuteRequest( packet, this.context.getCharset() );
				MultiResult result = (MultiResult) new StatementHandler( session, this.context ).execute( request );
				if (result.isEmpty())
				{
					return new ErrorResponse( this.context, new ErrorInfo( 1065, "42000", Messages.get( "Query was empty" ) ) );
				}
				return result;
			}

			case CommandPacket.COM_FIELD_LIST:
				return FieldListResult.of( session, packet );

			default:
				return new ErrorResponse( this.context, ErrorInfo.UNKNOWN_COMMAND.withMessage( Messages.format(
					"The command {0} is not supported.", CommandPacket.describe( packet.getCommand() ) ) ) );
		}
	}
}
