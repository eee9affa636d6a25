package DordeNor;

import java.io.IOException;
import java.net.Socket;

/**
 * A connection a server accepted, served on a thread of its own until either side ends it.
 */
abstract class ClientSession
	implements Runnable
{
	protected final BaseServer server;
	protected Socket socket;
	private final String sessionId;
	private volatile boolean closed;

	protected ClientSession( final BaseServer server, final Socket socket, final String sessionId )
	{
		this.server = server;
		this.socket = socket;
		this.sessionId = sessionId;
	}

	public String getSessionId()
	{
		return this.sessionId;
	}

	/**
	 * The address of the client.
	 */
	public String getRemoteAddress()
	{
		return this.socket.getInetAddress().getHostAddress();
	}

	public void start()
	{
		Thread thread = new Thread( this, this.server.getName() + " session " + this.sessionId );
		thread.setDaemon( true );
		thread.start();
	}

	public boolean isClosed()
	{
		return this.closed;
	}

	/**
	 * Closes the connection and takes the session out of the server's table.
	 */
	public void disconnect()
	{
		this.closed = true;
		try
		{
			this.socket.close();
		}
		catch (IOException e)
		{
			// the connection is gone either way
		}
		this.server.removeSession( this.sessionId );
	}
}
