package DordeNor;

import java.io.IOException;

/**
 * The state of one client connection: who logged in, the database in use, the character set and
 * capabilities agreed at the handshake, the command being run, and the way back to the client.
 */
final class Context
{
	/**
	 * A user logged in from a host.
	 */
	public static final class User
	{
		private final String name;
		private final String host;

		public User( final String name, final String host )
		{
			this.name = name;
			this.host = host;
		}

		public String getName()
		{
			return this.name;
		}

		public String getHost()
		{
			return this.host;
		}
	}

	/**
	 * The logged-in user, null until the login is done.
	 */
	public User user;
	/**
	 * The database in use, or null.
	 */
	public Schema schema;

	private final ServerSession connection;
	private final SessionLog log;
	private final String sessionId;
	private final String host;
	private final long connectedAt = System.currentTimeMillis();
	private int capabilities;
	private CharsetInfo charset = CharsetInfo.forId( CharsetInfo.UTF8_GENERAL_CI );
	private SessionState state = SessionState.Idle;
	private int command = CommandPacket.COM_SLEEP;
	private long lastActivity = this.connectedAt;
	private Session session;

	public Context( final ServerSession connection, final String sessionId, final String host, final SessionLog log )
	{
		this.connection = connection;
		this.log = log;
		this.sessionId = sessionId;
		this.host = host;
	}

	public String getSessionId()
	{
		return this.sessionId;
	}

	/**
	 * The log of the server the connection belongs to.
	 */
	public SessionLog getLog()
	{
		return this.log;
	}

	public String getHost()
	{
		return this.host;
	}

	public void setCapabilities( final int capabilities )
	{
		this.capabilities = capabilities;
	}

	public boolean hasCapability( final int flag )
	{
		return (this.capabilities & flag) != 0;
	}

	public CharsetInfo getCharset()
	{
		return this.charset;
	}

	public void setCharset( final CharsetInfo charset )
	{
		this.charset = charset;
	}

	public SessionState getSessionState()
	{
		return this.state;
	}

	public void setState( final SessionState state )
	{
		this.state = state;
	}

	public int getCommand()
	{
		return this.command;
	}

	public void setCommand( final int command )
	{
		this.command = command;
	}

	public long getLastActivity()
	{
		return this.lastActivity;
	}

	public void setLastActivity( final long time )
	{
		this.lastActivity = time;
	}

	public Session getSession()
	{
		return this.session;
	}

	public void setSession( final Session session )
	{
		this.session = session;
	}

	/**
	 * The server status flags of a reply: autocommit and how strings are escaped.
	 */
	public int getStatusFlags()
	{
		return this.session == null ? CommandResult.SERVER_STATUS_AUTOCOMMIT : this.session.getStatusFlags();
	}

	/**
	 * Sends one packet with the next sequence number.
	 */
	public void send( final BinaryWriter packet ) throws IOException
	{
		this.connection.writePacket( packet.toByteArray() );
	}

	/**
	 * Ends the connection once the current reply is sent.
	 */
	public void close()
	{
		this.connection.disconnect();
	}
}
