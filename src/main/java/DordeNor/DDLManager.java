package DordeNor;

import java.util.Hashtable;

/**
 * Keeps the definitions of a catalog: the databases, users and grants that statements such as
 * CREATE DATABASE, CREATE USER, GRANT and REVOKE change.
 */
final class DDLManager
{
	/**
	 * The option of CREATE DATABASE and ALTER DATABASE that holds the connection string of the database.
	 */
	public static final String DBURL = "DBURL";

	private final Schema catalog;
	private final CatalogList catalogs;
	private final Hashtable<String, ClientSession> sessions;
	private volatile boolean started;

	public DDLManager( final Schema catalog, final CatalogList catalogs, final Hashtable<String, ClientSession> sessions )
	{
		this.catalog = catalog;
		this.catalogs = catalogs;
		this.sessions = sessions;
	}

	public Schema getCatalog()
	{
		return this.catalog;
	}

	/**
	 * Starts keeping definitions: from now on the statements recorded change the server's catalogs.
	 */
	public void start()
	{
		this.started = true;
	}


	/**
	 * Applies a statement that defines databases, users or grants.
	 * @param sessionId
	 * 			The session that ran it.
	 * @param database
	 * 			The database in use, which GRANT and REVOKE apply to when they name none.
	 */
	public void record( final String sessionId, final String database, final ClassifiedStatement statement ) throws ConfigException
	{
		if (!this.started)
		{
			throw new ConfigException( "DDLManager", Messages.get( "The server does not keep definitions yet." ) );
		}
		TableSource source = statement.getStatement();
		if (source instanceof CreateUserStatement)
		{
			CreateUserStatement create = (CreateUserStatement) source;
			if (this.catalogs.getPassword( create.getUserName() ) != null)
			{
				if (create.isIfNotExists())
				{
					return;
				}
				throw failed( "CREATE USER", create.getUserName() );
			}
			this.catalogs.setUser( create.getUserName(), create.getPassword() );
		}
		else if (source instanceof AlterStatement && ((AlterStatement) source).isUser())
		{
			AlterStatement alter = (AlterStatement) source;
			if (this.catalogs.getPassword( alter.getName() ) == null)
			{
				throw failed( "ALTER USER", alter.getName() );
			}
			this.catalogs.setUser( alter.getName(), alter.getPassword() );
		}
		else if (source instanceof DropStatement && ((DropStatement) source).isUser())
		{
			DropStatement drop = (DropStatement) source;
			if (!this.catalogs.removeUser( drop.getName() ) && !drop.isIfExists())
			{
				throw failed( "DROP USER", drop.getName() );
			}
			for (Schema schema : this.catalogs.getAll())
			{
				schema.getPrivileges().removeUser( drop.getName() );
			}
		}
		else if (source instanceof CreateDatabaseStatement)
		{
			CreateDatabaseStatement create = (CreateDatabaseStatement) source;
			if (this.catalogs.find( create.getName() ) != null)
			{
				if (create.isIfNotExists())
				{
					return;
				}
				throw new ConfigException( "DDLManager", Messages.format( "Can't create database '{0}'; database exists", create.getName() ) );
			}
			this.catalogs.add( new Schema( create.getName(), connectionString( create.getOptionValue( DBURL ) ) ) );
		}
		else if (source instanceof AlterStatement)
		{
			AlterStatement alter = (AlterStatement) source;
			Schema schema = userDatabase( alter.getName() );
			for (int i = 0; i < alter.getOptionCount(); i++)
			{
				OptionEntry option = alter.getOption( i );
				if (DBURL.equalsIgnoreCase( option.name ))
				{
					Schema altered = new Schema( schema.getName(), connectionString( String.valueOf( option.value ) ) );
					for (String user : schema.getPrivileges().getUsers())
					{
						for (MysqlPrivilege privilege : MysqlPrivilege.values())
						{
							if (schema.getPrivileges().hasPrivilege( user, privilege ))
							{
								altered.getPrivileges().setPrivilege( user, privilege, GrantState.YES );
							}
						}
					}
					this.catalogs.replace( schema, altered );
				}
			}
		}
		else if (source instanceof DropStatement)
		{
			DropStatement drop = (DropStatement) source;
			Schema schema = this.catalogs.find( drop.getName() );
			if (schema == null && drop.isIfExists())
			{
				return;
			}
			this.catalogs.remove( userDatabase( drop.getName() ).getName() );
		}
		else if (source instanceof PrivilegeStatement)
		{
			PrivilegeStatement grant = (PrivilegeStatement) source;
			String name = grant.getDatabaseName() != null ? grant.getDatabaseName() : database;
			Schema schema = userDatabase( name );
			GrantState state = source instanceof GrantStatement ? GrantState.YES : GrantState.NO;
			for (String user : grant.getUsers())
			{
				String userName = user.indexOf( '@' ) < 0 ? user : user.substring( 0, user.indexOf( '@' ) );
				if (this.catalogs.getPassword( userName ) == null)
				{
					throw new ConfigException( "DDLManager", Messages.format( "The user {0} is not defined.", userName ) );
				}
				for (String privilege : grant.getPrivileges())
				{
					MysqlPrivilege value = privilege.startsWith( "ALL" ) ? MysqlPrivilege.All_priv : MySqlPrivilegeSet.parsePrivilege( privilege );
					if (value == MysqlPrivilege.All_priv && state == GrantState.NO)
					{
						schema.getPrivileges().removeUser( userName );
					}
					else if (value != MysqlPrivilege.Unknown_priv)
					{
						schema.getPrivileges().setPrivilege( userName, value, state );
					}
				}
				if (grant.isGrantOption())
				{
					schema.getPrivileges().setPrivilege( userName, MysqlPrivilege.Grant_priv, state );
				}
			}
		}
	}

	/**
	 * Drops the back ends a session holds, so that the databases' metadata is read anew.
	 */
	public void refresh( final String sessionId )
	{
		ClientSession session = sessionId == null ? null : this.sessions.get( sessionId );
		if (session instanceof ServerSession && ((ServerSession) session).context.getSession() != null)
		{
			((ServerSession) session).context.getSession().close();
		}
	}

	private Schema userDatabase( final String name ) throws ConfigException
	{
		Schema schema = this.catalogs.find( name );
		if (schema == null || schema.getConnectionString() == null)
		{
			throw new ConfigException( "DDLManager", Messages.format( "Unknown database '{0}'.", name ) );
		}
		return schema;
	}

	private static String connectionString( final String value ) throws ConfigException
	{
		if (ConfigUtil.isNullOrEmpty( value ))
		{
			throw new ConfigException( "DDLManager", Messages.format( "A database needs a connection string: {0} = '...'.", DBURL ) );
		}
		return ConnectionStringDecoder.decode( value );
	}

	private static ConfigException failed( final String operation, final String user )
	{
		return new ConfigException( "DDLManager", Messages.format( "Operation {0} failed for '{1}'", operation, user ) );
	}
}
