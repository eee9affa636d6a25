/*
 * Runs a listening server for MySQL clients on top of BaseServer. start brings up the manager only
 * once, stopAll disconnects and removes every session and closes the command handler, and
 * createSession builds a MySqlSession for each accepted socket. Settings arrive in applyProperty
 * by name: known server settings go to typed setters, names the session settings template knows
 * are stored there as strings, and anything else is handed back to the base configuration.
 * registerProviders adds the command providers and then the INFORMATION_SCHEMA and mysql catalogs,
 * with mysql reusing the first catalog's manager.
 */
package DordeNor;

import java.net.Socket;
import java.util.Enumeration;

/**
 * Server that accepts MySQL client connections.
 */
public class MySqlServer
	extends BaseServer
	implements ServerComponent
{

	public final static int DEFAULT_LIMIT = 1000;
	/**
	 * Settings copied into each new session.
	 */
	private SessionSettings sessionPool = new SessionSettings(new NullListener());
	/**
	 * Static, so every MySqlServer instance hands BaseServer the same lock object.
	 */
	private static Object lock = new Object();
	/**
	 * Keeps repeated start calls from starting the manager twice; stopAll clears it so the server
	 * can be started again.
	 */
	private boolean started;



	/**
	 * Create a new instance of the MySQL remoting server.
	 * @param app
	 * 			Application object.
	 */
	public MySqlServer(final Object app)
	{
		super( "MySQL", app, lock );
	}

	/*
	 * Lifecycle
	 * ---------------------------------------------------------------------------
	 */

	@Override
	public void start() throws Exception
	{
		if (!started)
		{
			// The manager is optional; with none set, start only activates the server.
			if( manager != null )
				manager.start();
			setActive( true );

			started = true;
		}
	}

	@Override
	public void stopAll()
	{
		// Disconnect all open sessions
		Enumeration keys = sessions.keys();
		while (keys.hasMoreElements())
		{
			// Keys are cast to String and each session is taken out of the table before it is
			// disconnected.
			String id = (String) keys.nextElement();
			ServerSession session = (ServerSession) this.sessions.remove(id);
			session.disconnect();
		}

		// A failure while closing the command handler is only logged, so super.stopAll and the
		// reset of started still run.
		try
		{
			this.commandHandler.close();
		}
		catch (Exception e)
		{
			log.write(0, null, ConfigUtil.errorMessage( e ) );
		}

		super.stopAll();

		started = false;
	}

	/*
	 * Property and configuration
	 * ---------------------------------------------------------------------------
	 */

	/**
	 * Configuration parse.
	 * 
	 * @param data
	 * 			Configuration data.
	 */
	@Override
	public void loadConfig( final String data )
		throws Exception
	{
		super.applyConfig( (Object) data );
	}

	public SessionSettings getSessionPool()
	{
		return this.sessionPool;
	}

	@Override
	public void applyProperty( final String name, final Object value )
		throws Exception
	{
		if (ConfigUtil.matches( "ListeningPort", name ) )
		{
			// Each value is cast to the type its setter needs; a value of any other type throws
			// ClassCastException.
			setPort(((Integer) value).intValue());
		}
		else if (ConfigUtil.matches( "SSLCert", name ) )
		{
			setCertificate((SslCertificate) value);
		}
		else if (ConfigUtil.matches( "SSLAuthenticateClients", name ) )
		{
			setAuthenticateClients((Boolean) value);
		}
		else if (ConfigUtil.matches( "KeepAlive", name ) )
		{
			setKeepAlive(((Boolean) value).booleanValue());
		}
		else if (ConfigUtil.matches( "KeepAliveTime", name ) )
		{
			setKeepAliveTime(((Integer) value).intValue());
			// Setting KeepAliveTime also turns KeepAlive on, so KeepAliveTime=30 on its own
			// enables keep-alive.
			setKeepAlive(true);
		}
		else if (ConfigUtil.matches( "KeepAliveInterval", name ) )
		{
			setKeepAliveInterval(((Integer) value).intValue());
		}
		else if (ConfigUtil.matches( "MaxConnections", name ) )
		{
			setMaxConnections(((Integer) value).intValue());
		}
		else if (ConfigUtil.matches( "SessionTimeout", name ) )
		{
			// Unlike the integer settings, the timeouts pass value.toString() through
			// ConfigUtil.toLong instead of casting, so a non-Integer value does not fail the cast;
			// a null value still throws NullPointerException.
			setSessionTimeout(ConfigUtil.toLong(value.toString(), 7200000L));
		}
		else if (ConfigUtil.matches( "IdleTcpTimeout", name ) )
		{
			setIdleTimeout(ConfigUtil.toLong( value.toString(), 10000L ) );
		}
		else if (ConfigUtil.matches( name, "max_sessions" ) )
		{
			setMaxSessions(((Integer) value).intValue());
		}
		else if (ConfigUtil.matches( name, "max_users" ) )
		{
			setMaxUsers(((Integer) value).intValue());
		}
		else if (ConfigUtil.matches( name, "max_databases" ) )
		{
			setMaxDatabases(((Integer) value).intValue());
		}
		else if (ConfigUtil.matches( name, "allowed_ipaddresses" ) )
		{
			setAllowedAddresses((String) value);
		}
		else if (ConfigUtil.matches( name, "OutBufferSize" ) )
		{
			setOutBufferSize(((Integer) value).intValue());
		}
		else if (ConfigUtil.matches( name, "SslCipherSuites" ) )
		{
			setCipherSuites((String) value);
		}
		else if (ConfigUtil.matches( name, "SslProtocols" ) )
		{
			setSslProtocols((Integer) value);
		}
		else if (ConfigUtil.matches( name, "DynamicIPBlocking" ) )
		{
			setDynamicIpBlocking(((Boolean) value).booleanValue());
		}
		else if (this.sessionPool.hasSetting( name ) && value != null)
		{
			this.sessionPool.setSetting( name, value + "" );
		}
		else
		{
			// Anything left over is rebuilt as a name=value entry, so a null value arrives as, for
			// example, "Foo=null".
			super.applyConfig( new ConfigEntry(name + "=" + value ) );
		}
	}

	@Override
	public void checkLicense(final String product, final String editions)
		throws Exception
	{
		// Only the PRO, ENT, SRRF, 1SRV and NXRF product codes pass; any other code, null
		// included, throws with the editions text in the message.
		if( ! ( "PRO".equals( product ) || "ENT".equals( product ) ||
				"SRRF".equals( product ) || "1SRV".equals( product ) ||
				"NXRF".equals( product ) ) )
		{
			throw new ConfigException( "checkLicense", Messages.format(
				"The MySQL Remoting feature is only available with a server license of the {0}.",
				new Object[] { editions } ) );
		}

	}

	QueryPlan prepareCommand(final Statement2 query) throws Exception
	{
		return this.commandHandler.prepare(query);
	}

	
	

	/*
	 * Connection handling
	 * ---------------------------------------------------------------------------
	 */

	/**
	 * Creates a new MySQL client session.
	 */
	@Override
	protected ClientSession createSession(final Socket s, final String id)
	{
		// Every session shares the server's log and command handler. Its two flags default to true
		// and false when the template lacks them, and it receives a clone of the template.
		ServerSession session = new MySqlSession( this, s, id, this.log, this.commandHandler );
		SessionOptions opts = new SessionOptions();
		opts.defaultOnFlag = this.sessionPool.getBoolean( SessionSettings.DEFAULT_ON_KEY, true );
		opts.defaultOffFlag = this.sessionPool.getBoolean( SessionSettings.DEFAULT_OFF_KEY, false );
		opts.settings = this.sessionPool.clone();
		opts.manager = this.manager;
		opts.catalogs = this.catalogs;
		session.setOptions(opts);
		return session;
	}

	/**
	 * Fires a data event.
	 */
	public void fireDataEvent(final String id, final byte[] data)
	{
		// With no event sink set, data events are dropped.
		if (this.eventSink != null)
		{
			this.eventSink.onData(id, data);
		}
	}

	/**
	 * Fires a secondary data event.
	 */
	public void fireSecondaryDataEvent(final String id, final byte[] data)
	{
		if (this.eventSink != null)
		{
			this.eventSink.onSecondaryData(id, data);
		}
	}

	/**
	 * Registers available providers with the application server.
	 */
	public void registerProviders()
	{
		// Providers are registered before the catalogs so that the handler already has them when
		// the INFORMATION_SCHEMA manager is created.
		this.commandHandler.addNamedProvider("ProviderBase", new CatalogProvider(this.catalogs, this.log));
		this.commandHandler.addProvider(new ServerCommandProvider(this));
		this.commandHandler.addProvider(new ServerVariableProvider(this));
		this.commandHandler.addProvider(new ServerStatusProvider(this));
		this.commandHandler.addProvider(new ServerSchemaProvider(this));

		// Add the INFORMATION_SCHEMA server catalog (if not already defined)
		if (this.catalogs.find("INFORMATION_SCHEMA") == null)
		{
			// A failure while creating the DDL manager is rethrown unchecked, with the original
			// exception as its cause.
			Catalog infSchema = new Catalog();
			try
			{
				DDLManager manager = this.commandHandler.createManager( infSchema );
				infSchema.setManager( manager );
			}
			catch( Exception e )
			{
				throw new RuntimeException( ConfigUtil.errorMessage( e ), e );
			}

			this.catalogs.add( infSchema );
		}

		// Add the default mysql catalog (if not already defined)
		if (this.catalogs.find("mysql") == null)
		{
			Catalog mySql = new Catalog( "mysql" );

			// At this point INFORMATION_SCHEMA has been found or added above, and mysql shares its
			// manager.
			mySql.setManager(this.catalogs.find("INFORMATION_SCHEMA").getManager());

			this.catalogs.add(mySql);

		}

	}

	
	
	/**
	 * Discards change notices from the server's session settings template.
	 */
	private class NullListener implements SettingListener
	{
		@Override
		public void onChange(String message, String error)
		{
		}
	}
}
