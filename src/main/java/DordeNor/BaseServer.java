package DordeNor;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import jdk.net.ExtendedSocketOptions;

/**
 * A server of the remoting daemon: the listening socket, the table of client sessions, the limits on
 * them, the timeouts, the addresses allowed to connect, and the certificate offered to clients that
 * ask for SSL. A subclass speaks the protocol through the sessions it creates.
 */
abstract class BaseServer
{
	/**
	 * Told of the packets each session receives and sends.
	 */
	public interface DataListener
	{
		public void onData( String sessionId, byte[] data );

		public void onSecondaryData( String sessionId, byte[] data );
	}

	private static final int MAX_FAILED_LOGINS = 5;
	private static final long BLOCK_MILLIS = 10 * 60 * 1000L;

	protected final Hashtable<String, ClientSession> sessions = new Hashtable<String, ClientSession>();
	protected DDLManager manager;
	protected final CatalogList catalogs = new CatalogList();
	protected final CommandHandler commandHandler = new CommandHandler( this.catalogs, this.sessions );
	protected SessionLog log = new ConsoleLog();
	protected DataListener eventSink;

	private final String name;
	private final Object application;
	private final Object lock;
	private int port = 3306;
	private SSLContext sslContext;
	private boolean authenticateClients;
	private boolean keepAlive;
	private int keepAliveTime;
	private int keepAliveInterval;
	private int maxConnections;
	private long sessionTimeout;
	private long idleTimeout;
	private int maxSessions;
	private int maxUsers;
	private int maxDatabases;
	private String[] allowedAddresses = new String[0];
	private int outBufferSize = 8192;
	private String[] cipherSuites;
	private int sslProtocols;
	private boolean dynamicIpBlocking;
	private final Hashtable<String, long[]> failedLogins = new Hashtable<String, long[]>();
	private final Hashtable<String, String> config = new Hashtable<String, String>();
	private ServerSocket listener;
	private int nextSessionId = 1;
	private long startTime;

	/**
	 * @param name
	 * 			Name of the protocol, for logs and threads.
	 * @param application
	 * 			The application that runs the server.
	 * @param lock
	 * 			Held while the server starts or stops.
	 */
	protected BaseServer( final String name, final Object application, final Object lock )
	{
		this.name = name;
		this.application = application;
		this.lock = lock;
	}

	/**
	 * Creates the session that serves an accepted connection.
	 */
	protected abstract ClientSession createSession( Socket s, String id );

	public abstract void applyProperty( String name, Object value ) throws Exception;

	public String getName()
	{
		return this.name;
	}

	public Object getApplication()
	{
		return this.application;
	}

	public CatalogList getCatalogs()
	{
		return this.catalogs;
	}

	public CommandHandler getCommandHandler()
	{
		return this.commandHandler;
	}

	public void setLog( final SessionLog log )
	{
		this.log = log;
	}

	public void setEventSink( final DataListener eventSink )
	{
		this.eventSink = eventSink;
	}

	/**
	 * The manager of the server's own definitions, started with the server.
	 */
	public void setManager( final DDLManager manager )
	{
		this.manager = manager;
	}

	/*
	 * Listening
	 * ---------------------------------------------------------------------------
	 */

	/**
	 * Opens the listening socket and accepts connections on a thread of its own, or closes it.
	 */
	public void setActive( final boolean active ) throws Exception
	{
		synchronized (this.lock)
		{
			if (active && this.listener == null)
			{
				int databases = 0;
				for (Schema schema : this.catalogs.getAll())
				{
					databases += schema.getConnectionString() == null ? 0 : 1;
				}
				if (this.maxDatabases > 0 && databases > this.maxDatabases)
				{
					throw new ConfigException( "BaseServer", Messages.format(
						"The server may serve at most {0} databases; {1} are configured.", Integer.valueOf( this.maxDatabases ),
						Integer.valueOf( databases ) ) );
				}
				ServerSocket socket = new ServerSocket();
				socket.setReuseAddress( true );
				socket.bind( new InetSocketAddress( this.port ) );
				this.listener = socket;
				this.startTime = System.currentTimeMillis();
				Thread thread = new Thread( this::acceptConnections, this.name + " listener on port " + socket.getLocalPort() );
				thread.start();
				this.log.write( 1, null, Messages.format( "The {0} server is listening on port {1}.", this.name,
					Integer.toString( socket.getLocalPort() ) ) );
			}
			else if (!active && this.listener != null)
			{
				ServerSocket socket = this.listener;
				this.listener = null;
				socket.close();
			}
		}
	}

	public boolean isActive()
	{
		return this.listener != null;
	}

	/**
	 * Stops listening. Subclasses end their sessions first.
	 */
	public void stopAll()
	{
		try
		{
			setActive( false );
		}
		catch (Exception e)
		{
			this.log.write( 0, null, ConfigUtil.describe( e ) );
		}
	}

	private void acceptConnections()
	{
		ServerSocket socket = this.listener;
		while (socket != null && !socket.isClosed())
		{
			Socket client;
			try
			{
				client = socket.accept();
			}
			catch (IOException e)
			{
				if (!socket.isClosed())
				{
					this.log.write( 0, null, ConfigUtil.describe( e ) );
				}
				continue;
			}
			String address = client.getInetAddress().getHostAddress();
			if (!isAllowed( address ))
			{
				this.log.write( 0, null, Messages.format( "The connection from {0} is refused: the address is not allowed.", address ) );
				refuse( client, ErrorInfo.HOST_NOT_ALLOWED.withMessage(
					Messages.format( "Host '{0}' is not allowed to connect to this MySQL server", address ) ) );
				continue;
			}
			if (this.maxConnections > 0 && this.sessions.size() >= this.maxConnections)
			{
				this.log.write( 0, null, Messages.format( "The connection from {0} is refused: there are {1} connections already.",
					address, Integer.valueOf( this.sessions.size() ) ) );
				refuse( client, ErrorInfo.TOO_MANY_CONNECTIONS.withMessage( "Too many connections" ) );
				continue;
			}
			try
			{
				configureSocket( client );
				String id;
				synchronized (this.sessions)
				{
					id = Integer.toString( this.nextSessionId++ );
				}
				ClientSession session = createSession( client, id );
				this.sessions.put( id, session );
				session.start();
			}
			catch (Exception e)
			{
				this.log.write( 0, null, ErrorFormatter.format( e ) );
				closeQuietly( client );
			}
		}
	}

	private void configureSocket( final Socket client ) throws IOException
	{
		client.setTcpNoDelay( true );
		if (this.keepAlive)
		{
			client.setKeepAlive( true );
			setOption( client, ExtendedSocketOptions.TCP_KEEPIDLE, this.keepAliveTime );
			setOption( client, ExtendedSocketOptions.TCP_KEEPINTERVAL, this.keepAliveInterval );
		}
		client.setSendBufferSize( this.outBufferSize );
	}

	private static void setOption( final Socket client, final SocketOption<Integer> option, final int seconds ) throws IOException
	{
		if (seconds > 0 && client.supportedOptions().contains( option ))
		{
			client.setOption( option, Integer.valueOf( seconds ) );
		}
	}

	/**
	 * Sends a connection that may not be served the error a MySQL server sends instead of its handshake.
	 */
	private void refuse( final Socket client, final ErrorInfo error )
	{
		try
		{
			BinaryWriter packet = ErrorResponse.toPacket( error, false, null );
			OutputStream out = client.getOutputStream();
			out.write( packet.toTaggedBytes( (byte) 0 ) );
			out.flush();
		}
		catch (IOException e)
		{
			// the client is turned away either way
		}
		closeQuietly( client );
	}

	private static void closeQuietly( final Socket client )
	{
		try
		{
			client.close();
		}
		catch (IOException e)
		{
			// nothing left to close
		}
	}

	/**
	 * When the server started listening.
	 */
	public long getStartTime()
	{
		return this.startTime;
	}

	/**
	 * How many connections the server accepted.
	 */
	public int getConnectionCount()
	{
		synchronized (this.sessions)
		{
			return this.nextSessionId - 1;
		}
	}

	/**
	 * The sessions open now.
	 */
	public List<ClientSession> getSessions()
	{
		return new ArrayList<ClientSession>( this.sessions.values() );
	}

	void removeSession( final String id )
	{
		this.sessions.remove( id );
	}

	/*
	 * Logins
	 * ---------------------------------------------------------------------------
	 */

	private boolean isAllowed( final String address )
	{
		if (this.dynamicIpBlocking)
		{
			long[] failures = this.failedLogins.get( address );
			if (failures != null && failures[0] >= MAX_FAILED_LOGINS && System.currentTimeMillis() - failures[1] < BLOCK_MILLIS)
			{
				return false;
			}
		}
		if (this.allowedAddresses.length == 0)
		{
			return true;
		}
		for (String allowed : this.allowedAddresses)
		{
			if ("*".equals( allowed ) || allowed.equals( address )
				|| allowed.endsWith( "*" ) && address.startsWith( allowed.substring( 0, allowed.length() - 1 ) ))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts a failed login from an address; with dynamic IP blocking, an address that fails too often
	 * is refused for a while.
	 */
	void loginFailed( final String address )
	{
		synchronized (this.failedLogins)
		{
			long[] failures = this.failedLogins.get( address );
			if (failures == null)
			{
				failures = new long[2];
				this.failedLogins.put( address, failures );
			}
			failures[0]++;
			failures[1] = System.currentTimeMillis();
		}
	}

	/**
	 * Checks the limits on logged-in sessions and users before a user is let in.
	 * @return null when the user may log in, else the error to send.
	 */
	ErrorInfo checkLogin( final String user, final String address )
	{
		int logged = 0;
		Set<String> users = new HashSet<String>();
		users.add( user.toLowerCase() );
		for (ClientSession session : new ArrayList<ClientSession>( this.sessions.values() ))
		{
			if (session instanceof ServerSession)
			{
				Context.User other = ((ServerSession) session).context.user;
				if (other != null)
				{
					logged++;
					users.add( other.getName().toLowerCase() );
				}
			}
		}
		if (this.maxSessions > 0 && logged >= this.maxSessions)
		{
			return ErrorInfo.TOO_MANY_CONNECTIONS.withMessage( Messages.format( "The server allows {0} sessions at a time.",
				Integer.valueOf( this.maxSessions ) ) );
		}
		if (this.maxUsers > 0 && users.size() > this.maxUsers)
		{
			return new ErrorInfo( 1203, "42000", Messages.format( "The server allows {0} users at a time.",
				Integer.valueOf( this.maxUsers ) ) );
		}
		this.failedLogins.remove( address );
		return null;
	}

	/*
	 * Settings
	 * ---------------------------------------------------------------------------
	 */

	/**
	 * Applies configuration: text of name=value lines, each handed to applyProperty with its value typed,
	 * or one ConfigEntry the subclass did not know, kept as a setting of the server.
	 * @return the value asked for by an entry without a value, else null.
	 */
	public String applyConfig( final Object data ) throws Exception
	{
		if (data instanceof ConfigEntry)
		{
			ConfigEntry entry = (ConfigEntry) data;
			if (entry.isGet())
			{
				return this.config.get( entry.getName().toLowerCase() );
			}
			this.config.put( entry.getName().toLowerCase(), entry.getString() );
			return null;
		}
		String result = null;
		for (String line : ConfigUtil.split( String.valueOf( data ).replace( "\r", "" ), "\n" ))
		{
			if (line.trim().length() == 0)
			{
				continue;
			}
			ConfigEntry entry = new ConfigEntry( line );
			if (entry.isGet())
			{
				result = applyConfig( entry );
			}
			else
			{
				applyProperty( entry.getName(), entry.getValue() );
			}
		}
		return result;
	}

	/**
	 * The port to listen on: the one set, or the one bound when 0 was set and the server listens.
	 */
	public int getPort()
	{
		ServerSocket socket = this.listener;
		return socket != null ? socket.getLocalPort() : this.port;
	}

	public void setPort( final int port )
	{
		this.port = port;
	}

	/**
	 * The certificate offered to clients that ask for SSL; the TLS context is made from it at once,
	 * so that a certificate that cannot be used is reported when it is set.
	 */
	public void setCertificate( final SslCertificate certificate ) throws Exception
	{
		this.sslContext = certificate == null ? null : certificate.createContext();
	}

	SSLContext getSslContext()
	{
		return this.sslContext;
	}

	/**
	 * Applies the SSL settings to a connection that switches to TLS.
	 */
	void configureTls( final SSLSocket socket )
	{
		if (this.sslProtocols != 0)
		{
			List<String> protocols = new ArrayList<String>();
			String[][] names = { { "SSLv3", "48" }, { "TLSv1", "192" }, { "TLSv1.1", "768" }, { "TLSv1.2", "3072" }, { "TLSv1.3", "12288" } };
			List<String> supported = Arrays.asList( socket.getSupportedProtocols() );
			for (String[] protocol : names)
			{
				if ((this.sslProtocols & Integer.parseInt( protocol[1] )) != 0 && supported.contains( protocol[0] ))
				{
					protocols.add( protocol[0] );
				}
			}
			socket.setEnabledProtocols( protocols.toArray( new String[protocols.size()] ) );
		}
		if (this.cipherSuites != null)
		{
			socket.setEnabledCipherSuites( this.cipherSuites );
		}
		socket.setNeedClientAuth( this.authenticateClients );
	}

	public void setAuthenticateClients( final Boolean authenticate )
	{
		this.authenticateClients = authenticate != null && authenticate.booleanValue();
	}

	public void setKeepAlive( final boolean keepAlive )
	{
		this.keepAlive = keepAlive;
	}

	/**
	 * @param seconds
	 * 			Idle time of a connection before the first keep-alive probe.
	 */
	public void setKeepAliveTime( final int seconds )
	{
		this.keepAliveTime = seconds;
	}

	/**
	 * @param seconds
	 * 			Time between keep-alive probes.
	 */
	public void setKeepAliveInterval( final int seconds )
	{
		this.keepAliveInterval = seconds;
	}

	/**
	 * @param max
	 * 			Most connections at a time; 0 for no limit.
	 */
	public void setMaxConnections( final int max )
	{
		this.maxConnections = max;
	}

	/**
	 * @param millis
	 * 			How long a logged-in client may send no command before it is disconnected; 0 for ever.
	 */
	public void setSessionTimeout( final long millis )
	{
		this.sessionTimeout = millis;
	}

	long getSessionTimeout()
	{
		return Math.min( Integer.MAX_VALUE, this.sessionTimeout );
	}

	/**
	 * @param millis
	 * 			How long a connection may take to log in; 0 for ever.
	 */
	public void setIdleTimeout( final long millis )
	{
		this.idleTimeout = millis;
	}

	long getIdleTimeout()
	{
		return Math.min( Integer.MAX_VALUE, this.idleTimeout );
	}

	public void setMaxSessions( final int max )
	{
		this.maxSessions = max;
	}

	public void setMaxUsers( final int max )
	{
		this.maxUsers = max;
	}

	public void setMaxDatabases( final int max )
	{
		this.maxDatabases = max;
	}

	/**
	 * @param addresses
	 * 			Comma-separated addresses that may connect; one may end with * to allow a range. Empty allows all.
	 */
	public void setAllowedAddresses( final String addresses )
	{
		List<String> list = new ArrayList<String>();
		for (String address : ConfigUtil.split( addresses == null ? "" : addresses, "," ))
		{
			if (address.trim().length() > 0)
			{
				list.add( address.trim() );
			}
		}
		this.allowedAddresses = list.toArray( new String[list.size()] );
	}

	public void setOutBufferSize( final int size )
	{
		this.outBufferSize = size;
	}

	int getOutBufferSize()
	{
		return this.outBufferSize;
	}

	/**
	 * @param suites
	 * 			Comma-separated cipher suites to enable for SSL; empty or * for the defaults.
	 */
	public void setCipherSuites( final String suites )
	{
		if (suites == null || suites.trim().length() == 0 || "*".equals( suites.trim() ))
		{
			this.cipherSuites = null;
			return;
		}
		List<String> list = new ArrayList<String>();
		for (String suite : ConfigUtil.split( suites, "," ))
		{
			if (suite.trim().length() > 0)
			{
				list.add( suite.trim() );
			}
		}
		this.cipherSuites = list.toArray( new String[list.size()] );
	}

	/**
	 * @param protocols
	 * 			Flags of the protocols to enable: 48 SSL 3, 192 TLS 1.0, 768 TLS 1.1, 3072 TLS 1.2,
	 * 			12288 TLS 1.3; 0 for the defaults.
	 */
	public void setSslProtocols( final Integer protocols )
	{
		this.sslProtocols = protocols == null ? 0 : protocols.intValue();
	}

	/**
	 * Whether an address that fails to log in too often is refused for a while.
	 */
	public void setDynamicIpBlocking( final boolean blocking )
	{
		this.dynamicIpBlocking = blocking;
	}

	/**
	 * Writes server lines to the console: errors always, other lines not.
	 */
	private static final class ConsoleLog
		implements SessionLog
	{
		@Override
		public void write( final int level, final String sessionId, final String text )
		{
			if (level == 0)
			{
				System.err.println( sessionId == null ? text : "[" + sessionId + "] " + text );
			}
		}
	}
}
