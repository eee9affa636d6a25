package DordeNor;

/**
 * The databases of the server that a data source stands behind: each session gets a back end of its
 * own over a connection of the driver, opened with the database's connection string.
 */
final class CatalogProvider
	implements CommandHandler.Provider
{
	private final CatalogList catalogs;
	private final SessionLog log;

	public CatalogProvider( final CatalogList catalogs, final SessionLog log )
	{
		this.catalogs = catalogs;
		this.log = log;
	}

	@Override
	public Backend open( final Session session, final Schema database ) throws Exception
	{
		if (database.getConnectionString() == null || this.catalogs.find( database.getName() ) == null)
		{
			return null;
		}
		Backend backend = JdbcBackend.open( database.getConnectionString() );
		this.log.write( 1, session.getSessionId(), Messages.format( "Opened the database [{0}].", database.getName() ) );
		return backend;
	}
}
