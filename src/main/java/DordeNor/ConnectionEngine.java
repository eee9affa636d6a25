package DordeNor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * A text connection over a TCP socket: sends text in its encoding and reports what it receives to its
 * owner, line by line (mode 0) or as it arrives (mode 1). In blocking mode, send waits for the reply
 * text, up to the timeout.
 */
class ConnectionEngine
{
	public static final int MODE_LINE = 0;
	public static final int MODE_RAW = 1;

	/** True while the owner sets up the engine: no events are reported then. */
	public boolean initializing;

	private final ConnectionApi owner;
	private final String agent = "Java/" + System.getProperty("java.version");
	private final String encoding = "UTF-8";
	private final int bufferSize = 8192;
	private String host;
	private int port;
	private int mode = MODE_LINE;
	private int timeout;
	private boolean blocking;
	private String text = "";
	private int received;
	private Socket socket;
	private OutputStream out;

	/**
	 * An engine reporting to owner; instance is the object its events are on behalf of.
	 */
	public ConnectionEngine(ConnectionApi owner, Object instance) throws CertStoreException
	{
		this.owner = owner;
	}

	public int getMode()
	{
		return mode;
	}

	public void setMode(int mode) throws CertStoreException
	{
		if (mode != MODE_LINE && mode != MODE_RAW)
		{
			throw new CertStoreException(102, "The mode " + mode + " is invalid.");
		}
		this.mode = mode;
	}

	/**
	 * The text received last.
	 */
	public synchronized String getText()
	{
		return text;
	}

	public synchronized void setText(String text) throws CertStoreException
	{
		this.text = text == null ? "" : text;
	}

	public boolean isActive()
	{
		return socket != null && !socket.isClosed();
	}

	public String getHost()
	{
		return host;
	}

	public void setHost(String host) throws CertStoreException
	{
		checkIdle();
		this.host = host;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port) throws CertStoreException
	{
		checkIdle();
		this.port = port;
	}

	public String getAgent()
	{
		return agent;
	}

	public String getEncoding()
	{
		return encoding;
	}

	public int getBufferSize()
	{
		return bufferSize;
	}

	/**
	 * The timeout in seconds of connecting and, in blocking mode, of waiting for a reply; 0 waits without end.
	 */
	public void setTimeout(int timeout) throws CertStoreException
	{
		this.timeout = timeout;
	}

	public void setBlocking(boolean blocking)
	{
		this.blocking = blocking;
	}

	/**
	 * The text in double quotes, with its quotes and backslashes escaped by a backslash.
	 */
	public String quote(String s) throws CertStoreException
	{
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public void connect() throws CertStoreException
	{
		checkIdle();
		try
		{
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), timeout * 1000);
			socket = s;
			out = s.getOutputStream();
		}
		catch (IOException e)
		{
			throw new CertStoreException(e, 300, "Cannot connect to " + host + ":" + port + ": " + e.getMessage());
		}
		received = 0;
		Thread reader = new Thread(this::readLoop, "connection " + host + ":" + port);
		reader.setDaemon(true);
		reader.start();
		report(0, "Connected to " + host + ":" + port + ".");
	}

	public void disconnect() throws CertStoreException
	{
		Socket s = socket;
		if (s == null)
		{
			return;
		}
		socket = null;
		try
		{
			s.close();
		}
		catch (IOException e)
		{
			throw new CertStoreException(e, 301, e.getMessage());
		}
		report(0, "Disconnected.");
	}

	/**
	 * Sends the text; in blocking mode, waits for the text received in reply.
	 */
	public void send(String data) throws CertStoreException
	{
		checkActive();
		synchronized (this)
		{
			int before = received;
			try
			{
				out.write(data.getBytes(Charset.forName(encoding)));
				if (blocking)
				{
					out.flush();
				}
			}
			catch (IOException e)
			{
				throw new CertStoreException(e, 302, e.getMessage());
			}
			long end = System.currentTimeMillis() + timeout * 1000L;
			while (blocking && received == before && isActive())
			{
				long left = end - System.currentTimeMillis();
				if (timeout > 0 && left <= 0)
				{
					throw new CertStoreException(303, "Timeout waiting for the reply.");
				}
				try
				{
					wait(timeout > 0 ? left : 0);
				}
				catch (InterruptedException e)
				{
					throw new CertStoreException(e, 303, "Interrupted waiting for the reply.");
				}
			}
		}
	}

	public void flush() throws CertStoreException
	{
		checkActive();
		try
		{
			out.flush();
		}
		catch (IOException e)
		{
			throw new CertStoreException(e, 302, e.getMessage());
		}
	}

	/**
	 * Ends the sending side of the connection; the engine still receives.
	 */
	public void closeStream() throws CertStoreException
	{
		if (!isActive())
		{
			return;
		}
		try
		{
			out.flush();
			socket.shutdownOutput();
		}
		catch (IOException e)
		{
			throw new CertStoreException(e, 302, e.getMessage());
		}
	}

	private void readLoop()
	{
		Socket s = socket;
		byte[] buffer = new byte[bufferSize];
		CharsetDecoder decoder = Charset.forName(encoding).newDecoder()
				.onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
		ByteBuffer bytes = ByteBuffer.allocate(bufferSize + 8);
		CharBuffer chars = CharBuffer.allocate(bufferSize + 8);
		StringBuilder line = new StringBuilder();
		try
		{
			InputStream in = s.getInputStream();
			int n;
			while ((n = in.read(buffer)) > 0)
			{
				bytes.put(buffer, 0, n);
				bytes.flip();
				decoder.decode(bytes, chars, false);
				bytes.compact();
				chars.flip();
				String chunk = chars.toString();
				chars.clear();
				if (mode == MODE_RAW)
				{
					deliver(chunk, n);
					continue;
				}
				line.append(chunk);
				int eol;
				while ((eol = line.indexOf("\n")) >= 0)
				{
					String one = line.substring(0, eol > 0 && line.charAt(eol - 1) == '\r' ? eol - 1 : eol);
					line.delete(0, eol + 1);
					deliver(one, one.getBytes(Charset.forName(encoding)).length);
				}
			}
			if (line.length() > 0)
			{
				deliver(line.toString(), line.toString().getBytes(Charset.forName(encoding)).length);
			}
		}
		catch (IOException e)
		{
			if (socket == s)
			{
				report(304, e.getMessage());
			}
		}
		if (socket == s)
		{
			socket = null;
			report(0, "Disconnected by the peer.");
		}
		synchronized (this)
		{
			notifyAll();
		}
	}

	private void deliver(String chunk, int length)
	{
		int position;
		synchronized (this)
		{
			position = received;
			received += length;
			text = chunk;
			notifyAll();
		}
		if (!initializing)
		{
			owner.onEvent(mode, host, chunk, length, received, position, "DataIn", isActive());
		}
	}

	private void report(int code, String message)
	{
		if (!initializing)
		{
			owner.onMessage(code, message);
		}
	}

	private void checkIdle() throws CertStoreException
	{
		if (isActive())
		{
			throw new CertStoreException(104, "This property cannot be changed while connected.");
		}
	}

	private void checkActive() throws CertStoreException
	{
		if (!isActive())
		{
			throw new CertStoreException(105, "The connection is not active.");
		}
	}
}
