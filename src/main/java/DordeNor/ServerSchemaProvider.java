package DordeNor;

import java.sql.DriverManager;
import java.util.Properties;

/**
 * The server's own catalogs, INFORMATION_SCHEMA and mysql. Each session gets a back end over a connection
 * of the driver whose provider chain serves their tables (InformationSchemaTables) and whose queries can
 * call the functions of the session's state; the connection also answers statements without tables
 * (SELECT 1, SELECT @@version ...). It holds the licence state of any connection of the driver.
 */
class ServerSchemaProvider
	implements CommandHandler.Provider
{
	private final BaseServer server;
	private SessionContext connection;

	public ServerSchemaProvider( final BaseServer server )
	{
		this.server = server;
	}

	@Override
	public Backend open( final Session session, final Schema database ) throws Exception
	{
		if (database.getConnectionString() != null)
		{
			return null;
		}
		SessionContext connection = connect();
		connection.connection.addService( Session.class, session );
		ServerCommandProvider commands = session.getCommandHandler().getProvider( ServerCommandProvider.class );
		if (commands != null)
		{
			connection.connection.addService( FunctionLookup.class, commands.getFunctions( session ) );
		}
		this.server.log.write( 1, session.getSessionId(), Messages.format( "Opened the catalog [{0}].", database.getName() ) );
		return new JdbcBackend( connection );
	}

	/**
	 * A plan on the server's own connection, opened at first use.
	 */
	@Override
	public synchronized QueryPlan prepare( final Statement2 query ) throws Exception
	{
		if (this.connection == null)
		{
			this.connection = connect();
		}
		QueryPlan plan = new QueryPlan();
		plan.setConnection( this.connection.connection );
		plan.setStatement( query );
		plan.prepare();
		return plan;
	}

	@Override
	public synchronized void close() throws Exception
	{
		if (this.connection != null)
		{
			this.connection.close();
			this.connection = null;
		}
	}

	/**
	 * A connection of the driver whose provider chain serves the server's catalogs.
	 */
	SessionContext connect() throws Exception
	{
		Properties properties = new Properties();
		properties.setProperty( DriverOption.DataContextChain.name(), InformationSchemaTables.class.getName() );
		return (SessionContext) DriverManager.getConnection( EbayDriverInfo.urlPrefix, properties );
	}
}
