package DordeNor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * A WHOIS client (RFC 3912): sends a query line to the server and reads the answer until the server
 * closes the connection. A lookup follows the registrar's WHOIS server the answer names. Connections
 * go through the firewall (an HTTP tunnel or a SOCKS server) when it is set and enabled.
 */
class WhoisClient2
{
	private static final String REGISTRAR_FIELD = "Registrar WHOIS Server:";

	/** True while the owner sets up the client: no events are reported then. */
	public boolean initializing;

	private final WhoisEventSink sink;
	private boolean logEnabled;
	private String server = "";
	private String registrarServer = "";
	private int remotePort = 43;
	private int timeout = 60;
	private String charset = "UTF-8";
	private FirewallSettings proxy = new FirewallSettings();
	private String response = "";
	private String replyText = "";
	private Socket socket;
	private boolean idle = true;

	/**
	 * A client reporting to sink; tag is the object its events are on behalf of.
	 */
	public WhoisClient2(WhoisEventSink sink, Object tag)
	{
		this.sink = sink;
	}

	public void setLogEnabled(boolean logEnabled)
	{
		this.logEnabled = logEnabled;
	}

	public String getServer()
	{
		return server;
	}

	public void setServer(String server)
	{
		this.server = server == null ? "" : server;
	}

	/**
	 * The registrar's WHOIS server the last answer named, or empty.
	 */
	public String getRegistrarServer()
	{
		return registrarServer;
	}

	public void setRegistrarServer(String registrarServer)
	{
		this.registrarServer = registrarServer == null ? "" : registrarServer;
	}

	public int getRemotePort()
	{
		return remotePort;
	}

	public void setRemotePort(int remotePort)
	{
		checkIdle();
		this.remotePort = remotePort;
	}

	/**
	 * The text of the last answer.
	 */
	public String getResponse()
	{
		return response;
	}

	/**
	 * The last line of the last answer.
	 */
	public String getReplyText()
	{
		return replyText;
	}

	public FirewallSettings getProxy()
	{
		return proxy;
	}

	/**
	 * Sets the firewall; null takes the connections straight to the server.
	 */
	public void setFirewall(FirewallSettings firewall)
	{
		checkIdle();
		proxy = firewall == null ? new FirewallSettings() : firewall;
	}

	public boolean isIdle()
	{
		return idle;
	}

	public void setCharset(String charset)
	{
		if (!Charset.isSupported(charset))
		{
			throw new CryptoException2(101, "The charset '" + charset + "' is not supported.");
		}
		this.charset = charset;
	}

	public int getTimeout()
	{
		return timeout;
	}

	/**
	 * The timeout in seconds of connecting and of each read; 0 waits without end.
	 */
	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	/**
	 * Asks the server about the domain and, when the answer names the registrar's WHOIS server, asks
	 * that server too; returns the last answer.
	 */
	public String lookup(String domainName)
	{
		registrarServer = "";
		connect();
		query(domainName);
		String first = server;
		if (registrarServer.length() > 0 && !registrarServer.equalsIgnoreCase(first))
		{
			server = registrarServer;
			try
			{
				connect();
				query(domainName);
			}
			finally
			{
				server = first;
			}
		}
		return response;
	}

	/**
	 * Opens the connection to the server.
	 */
	public void connect()
	{
		checkIdle();
		try
		{
			Socket s = new Socket(firewall());
			s.connect(new InetSocketAddress(server, remotePort), timeout * 1000);
			s.setSoTimeout(timeout * 1000);
			socket = s;
		}
		catch (IOException e)
		{
			fail(300, "Cannot connect to " + server + ":" + remotePort + ": " + e.getMessage(), e);
		}
		proxy.setConnected(true);
		status(1, "Connected to " + server + ":" + remotePort + ".");
	}

	/**
	 * Sends the query on the connection and reads the answer; the server closes the connection after it.
	 */
	public void query(String text)
	{
		if (socket == null)
		{
			throw new CryptoException2(301, "The client is not connected.");
		}
		idle = false;
		try
		{
			Charset cs = Charset.forName(charset);
			socket.getOutputStream().write((text + "\r\n").getBytes(cs));
			socket.getOutputStream().flush();
			log(1, text);
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			InputStream in = socket.getInputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
			{
				answer.write(buffer, 0, n);
			}
			read(new String(answer.toByteArray(), cs));
		}
		catch (IOException e)
		{
			fail(302, "The query failed: " + e.getMessage(), e);
		}
		finally
		{
			idle = true;
			disconnect();
		}
	}

	private void read(String answer)
	{
		response = answer;
		replyText = "";
		for (String line : answer.split("\r?\n"))
		{
			log(2, line);
			String trimmed = line.trim();
			if (trimmed.length() > 0)
			{
				replyText = trimmed;
			}
			if (trimmed.regionMatches(true, 0, REGISTRAR_FIELD, 0, REGISTRAR_FIELD.length()))
			{
				registrarServer = trimmed.substring(REGISTRAR_FIELD.length()).trim();
			}
		}
		if (!initializing)
		{
			sink.notifyResponse(response, server.equalsIgnoreCase(registrarServer) ? 1 : 0, server);
		}
	}

	public void disconnect()
	{
		Socket s = socket;
		if (s == null)
		{
			return;
		}
		socket = null;
		proxy.setConnected(false);
		try
		{
			s.close();
		}
		catch (IOException e)
		{
			fail(303, e.getMessage(), e);
		}
		status(0, "Disconnected.");
	}

	/**
	 * Ends any connection and forgets the last answer.
	 */
	public void reset()
	{
		disconnect();
		response = "";
		replyText = "";
		registrarServer = "";
	}

	public void dispose()
	{
		disconnect();
	}

	private Proxy firewall()
	{
		if (!proxy.isEnabled() || proxy.getType() == 0 || proxy.getHost().length() == 0)
		{
			return Proxy.NO_PROXY;
		}
		InetSocketAddress address = new InetSocketAddress(proxy.getHost(), proxy.getPort());
		return new Proxy(proxy.getType() == 1 ? Proxy.Type.HTTP : Proxy.Type.SOCKS, address);
	}

	private void checkIdle()
	{
		if (socket != null)
		{
			throw new CryptoException2(304, "This property cannot be changed while connected.");
		}
	}

	private void fail(int code, String message, IOException e)
	{
		if (!initializing)
		{
			sink.notifyError(code, message);
		}
		throw new CryptoException2(e, code, message);
	}

	private void status(int code, String description)
	{
		if (!initializing)
		{
			sink.notifyStatus(code, description);
		}
	}

	private void log(int direction, String line)
	{
		if (logEnabled && !initializing)
		{
			sink.notifyData(direction, line);
		}
	}
}
