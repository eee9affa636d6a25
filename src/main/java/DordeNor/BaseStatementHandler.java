package DordeNor;

/**
 * Runs the statements of a query a client sent, in one session.
 */
abstract class BaseStatementHandler
{
	protected final Session session;
	protected final Context context;
	protected final Logger listener;
	/**
	 * The OK reply of a statement that affects no rows.
	 */
	protected final OkPacket emptyPacket = new OkPacket( 0 );

	protected BaseStatementHandler( final Session session, final Context context )
	{
		this.session = session;
		this.context = context;
		this.listener = context.getLog();
	}

	public abstract Result execute( ExecuteRequest request ) throws Exception;

	/**
	 * The back end that runs statements on a database for this session.
	 */
	protected Backend getConnection( final String databaseName ) throws Exception
	{
		return this.session.getBackend( databaseName );
	}
}
