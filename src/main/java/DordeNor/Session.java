package DordeNor;

import java.util.Hashtable;

/**
 * The SQL side of a client session: the databases and variables its statements see, and the login
 * state (user, database in use) they run under.
 */
final class Session
{
	/**
	 * What the statements of a session run against: the server's databases, the manager of their
	 * definitions, and the variables by scope.
	 */
	public static final class Engine
	{
		public final CatalogList schemas;
		public final DDLManager metadata;
		public final SessionVariables globalVariables;
		public final SessionVariables statusVariables = new SessionVariables();
		private final SessionVariables userVariables = new SessionVariables();
		private final Session session;

		Engine( final Session session, final SessionOptions options )
		{
			this.session = session;
			this.schemas = options.catalogs;
			this.metadata = options.manager;
			this.globalVariables = options.settings;
		}

		/**
		 * The session the engine runs the statements of.
		 */
		public Session getSession()
		{
			return this.session;
		}

		/**
		 * The variables of a scope: "@" for user variables, else the system variables, which a session
		 * reads and sets on its own copy whether the scope is GLOBAL or SESSION.
		 */
		public SessionVariables getVariables( final String scope )
		{
			if ("@".equals( scope ))
			{
				return this.userVariables;
			}
			return this.globalVariables;
		}
	}

	private final Context context;
	private final Engine engine;
	private final CommandHandler handler;
	private final Hashtable<String, Backend> backends = new Hashtable<String, Backend>();
	private final boolean defaultOnFlag;
	private final boolean defaultOffFlag;
	private String identityDatabase;
	private AttributeWriter attributeWriter;

	public Session( final Context context, final SessionOptions options, final CommandHandler handler )
	{
		this.context = context;
		this.handler = handler;
		this.engine = new Engine( this, options );
		this.defaultOnFlag = options.defaultOnFlag;
		this.defaultOffFlag = options.defaultOffFlag;
	}

	public Context getContext()
	{
		return this.context;
	}

	public Engine getEngine()
	{
		return this.engine;
	}

	/**
	 * The parts of the server that answer the session's statements.
	 */
	public CommandHandler getCommandHandler()
	{
		return this.handler;
	}

	/**
	 * The login state: the user and the database in use.
	 */
	public Context getState()
	{
		return this.context;
	}

	public String getSessionId()
	{
		return this.context.getSessionId();
	}

	/**
	 * The collation id of the client's character set.
	 */
	public int getCharset()
	{
		return this.context.getCharset().getId();
	}

	/**
	 * The database the last row was inserted in, which answers LAST_INSERT_ID().
	 */
	public String getIdentityDatabase()
	{
		return this.identityDatabase;
	}

	public void setIdentityDatabase( final String database )
	{
		this.identityDatabase = database;
	}

	/**
	 * Where the statements the session runs are recorded, or null when they are not.
	 */
	public AttributeWriter getAttributeWriter()
	{
		return this.attributeWriter;
	}

	public void setAttributeWriter( final AttributeWriter attributeWriter )
	{
		this.attributeWriter = attributeWriter;
	}

	/**
	 * Whether the database exists and the user may use it.
	 */
	public boolean hasDatabase( final String database )
	{
		Schema schema = this.engine.schemas.find( database );
		return schema != null && this.context.user != null
			&& AccessChecker.of( this.engine.schemas, schema ).isAllowed( this.context.user.getName(), null );
	}

	/**
	 * Makes a database the one in use.
	 * @return null when done, else why not.
	 */
	public ErrorInfo useDatabase( final String database )
	{
		Schema schema = this.engine.schemas.find( database );
		if (schema == null)
		{
			return ErrorInfo.UNKNOWN_DATABASE.withMessage( Messages.format( "Unknown database '{0}'.", database ) );
		}
		if (!hasDatabase( database ))
		{
			return ErrorInfo.ACCESS_DENIED.withMessage( Messages.format( "Access denied for user '{0}'@'{1}' to database '{2}'.",
				this.context.user == null ? "" : this.context.user.getName(), this.context.getHost(), database ) );
		}
		this.context.schema = schema;
		return null;
	}

	/**
	 * The back end that runs this session's statements on a database, opened at first use.
	 */
	public Backend getBackend( final String database ) throws Exception
	{
		Schema schema = this.engine.schemas.find( database );
		if (schema == null)
		{
			throw new ConfigException( "Session", Messages.format( "Unknown database '{0}'.", database ) );
		}
		String key = schema.getName().toUpperCase();
		Backend backend = this.backends.get( key );
		if (backend == null)
		{
			backend = this.handler.open( this, schema );
			this.backends.put( key, backend );
		}
		return backend;
	}

	/**
	 * Closes the back ends the session opened.
	 */
	public void close()
	{
		for (Backend backend : this.backends.values())
		{
			try
			{
				backend.close();
			}
			catch (Exception e)
			{
				this.context.getLog().write( 0, getSessionId(), ConfigUtil.describe( e ) );
			}
		}
		this.backends.clear();
	}

	/**
	 * The server status flags the session's variables give: autocommit and how strings are escaped.
	 */
	public int getStatusFlags()
	{
		int flags = 0;
		if (this.engine.globalVariables.getBoolean( SessionSettings.DEFAULT_ON_KEY, this.defaultOnFlag ))
		{
			flags |= CommandResult.SERVER_STATUS_AUTOCOMMIT;
		}
		if (this.engine.globalVariables.getBoolean( SessionSettings.DEFAULT_OFF_KEY, this.defaultOffFlag ))
		{
			flags |= CommandResult.SERVER_STATUS_NO_BACKSLASH_ESCAPES;
		}
		return flags;
	}
}
