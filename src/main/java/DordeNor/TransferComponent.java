package DordeNor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An HTTP request component over {@link HttpClient}. {@link #performAction} runs an action:
 * 0 interrupts the request under way, 1 GET, 2 POST (of the post file), 3 HEAD, 4 reset, 6 PUT.
 * The client's events are passed on to the fire methods, which subclasses override to report them.
 */
class TransferComponent implements HttpEventListener
{
	/** Held while an action is started or cleaned up. */
	protected final Object lock = new Object();

	/** The connection a request left open (KeepAlive); null when there is none. */
	protected Worker worker = null;

	/** Progress of the request body (0) and of the response body (1). */
	protected LocalFileTransfer2[] progressTrackers = { new LocalFileTransfer2(0), new LocalFileTransfer2(1) };

	/** Temporary files made during an action; deleted when the component is destroyed. */
	protected final TempFiles tempFiles = new TempFiles();

	private HttpClient client;
	private String url = "";
	private String postFile = "";

	/**
	 * @param progressMonitor  the object events are reported to; kept by subclasses
	 * @param session          not used: requests are made without a session
	 */
	TransferComponent(Object progressMonitor, Object session)
	{
		client = new HttpClient(this);
	}

	/**
	 * The connection left open by a request: state 201 while it is open, 0 once it is closed.
	 */
	protected static final class Worker
	{
		private int state = 201;

		public int getState()
		{
			return state;
		}
	}

	/**
	 * Temporary files, deleted together.
	 */
	protected static final class TempFiles
	{
		private final List<File> files = new ArrayList<File>();

		public synchronized File create() throws CryptoException2
		{
			try
			{
				File f = File.createTempFile("transfer", ".tmp");
				files.add(f);
				return f;
			}
			catch (IOException e)
			{
				throw new CryptoException2(e, 304, "Could not create a temporary file: " + e.getMessage());
			}
		}

		public synchronized void deleteAll()
		{
			for (File f : files)
				f.delete();
			files.clear();
		}
	}

	/**
	 * Closes the connection and deletes the temporary files; the client is released unless it is reused.
	 */
	public void destroy(boolean reuseIfPossible)
	{
		if (reuseIfPossible)
			client.disconnect();
		else
			client.dispose();
		worker = null;
		tempFiles.deleteAll();
	}

	/**
	 * Reads (<code>Name</code>) or sets (<code>Name=Value</code>) a setting of the HTTP client.
	 */
	public String config(String setting) throws CryptoException2
	{
		return config(new ConfigAttribute(setting));
	}

	protected String config(ConfigAttribute pa) throws CryptoException2
	{
		return client.config(pa.toString());
	}

	public void setUrl(String url)
	{
		this.url = url == null ? "" : url;
	}

	public String getUrl()
	{
		return url;
	}

	public void setContentType(String contentType)
	{
		client.setContentType(contentType);
	}

	/**
	 * The file whose content is sent as the body of a POST or PUT.
	 */
	public void setPostFile(String path)
	{
		postFile = path == null ? "" : path;
	}

	/**
	 * The charset text is sent in: the Charset setting, UTF-8 when it is not set.
	 */
	public String getCharset()
	{
		String charset = client.config("Charset");
		return charset.length() == 0 ? "UTF-8" : charset;
	}

	public void interrupt() throws CryptoException2
	{
		performAction(0);
	}

	public void reset() throws CryptoException2
	{
		performAction(4);
	}

	public void get(String url) throws CryptoException2
	{
		setUrl(url);
		performAction(1);
	}

	public void head(String url) throws CryptoException2
	{
		setUrl(url);
		performAction(3);
	}

	public void post(String url) throws CryptoException2
	{
		setUrl(url);
		performAction(2);
	}

	public void put(String url) throws CryptoException2
	{
		setUrl(url);
		performAction(6);
	}

	public void performAction(int action) throws CryptoException2
	{
		try
		{
			switch (action)
			{
				case 0:
					interruptNow();
					return;
				case 1:
					client.doGet(url);
					break;
				case 2:
					client.setPostData(readPostFile());
					client.doPost(url);
					break;
				case 3:
					client.doHead(url);
					break;
				case 4:
					client.reset();
					postFile = "";
					url = "";
					return;
				case 6:
					client.setPostData(readPostFile());
					client.doPut(url);
					break;
				default:
					throw new CryptoException2(201, "Invalid action " + action + ".");
			}
		}
		catch (EngineRuntimeException e)
		{
			int code = e instanceof NativeSocketException ? ((NativeSocketException) e).getErrorCode() : client.getStatusCode();
			throw new CryptoException2(e, code, e.getMessage());
		}
		if (worker == null && ConfigUtil.toBoolean(client.config("KeepAlive"), false))
			worker = new Worker();
	}

	private byte[] readPostFile() throws CryptoException2
	{
		progressTrackers[0] = new LocalFileTransfer2(0);
		if (postFile.length() == 0)
			return null;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try
		{
			progressTrackers[0].openInput(postFile, null, null);
			byte[] buf = new byte[8192];
			int n;
			while ((n = progressTrackers[0].readBytes(buf)) > 0)
				body.write(buf, 0, n);
		}
		catch (IOException e)
		{
			throw new CryptoException2(e, 303, "Could not read the post file \"" + postFile + "\": " + e.getMessage());
		}
		finally
		{
			progressTrackers[0].closeQuietly(false);
		}
		return body.toByteArray();
	}

	/**
	 * Stops the request under way.
	 */
	protected void interruptNow()
	{
		client.interrupt();
	}

	/**
	 * Starts an action: the transfer counts start from nothing.
	 */
	protected void beginAction()
	{
		progressTrackers[0] = new LocalFileTransfer2(0);
		progressTrackers[1] = new LocalFileTransfer2(1);
	}

	/**
	 * Ends an action: the post file it used is forgotten.
	 */
	protected void endAction()
	{
		postFile = "";
	}

	/**
	 * Closes the connection left open.
	 *
	 * @param notify   whether the disconnection is reported through fireDisconnected
	 * @param release  whether the client is released as well (a new one is made for the next request)
	 */
	protected void abort(boolean notify, boolean release) throws CryptoException2
	{
		HttpClient closing = client;
		if (!notify)
			closing.setListener(null);
		if (worker != null)
			worker.state = 0;
		if (release)
		{
			closing.dispose();
			client = new HttpClient(this);
		}
		else
		{
			closing.disconnect();
			closing.setListener(this);
		}
	}

	/**
	 * Forgets the connection left open.
	 */
	protected void cleanupWorker()
	{
		worker = null;
	}

	/**
	 * Reports an exception as an error event, with its code when it has one.
	 */
	public void reportError(Exception e)
	{
		fireError(CodedException.codeOf(e), e.getMessage());
	}

	public void fireConnected(int code, String description)
	{
	}

	public void fireStatusLine(String message, int code, String description)
	{
	}

	/**
	 * The connection is closed: the connection left open, if any, is gone.
	 */
	public void fireDisconnected(int code, String description)
	{
		if (worker != null)
			worker.state = 0;
	}

	public void fireStartTransfer(int direction)
	{
	}

	public void fireTransfer(int direction, long bytesTransferred, byte[] data)
	{
	}

	public void fireEndTransfer(int direction)
	{
	}

	public void fireError(int code, String description)
	{
	}

	public void fireHeader(String field, String value)
	{
	}

	public void firePrompt(String url, boolean[] follow)
	{
	}

	public void fireRedirect(String name, String value, String expires, String domain, String path, boolean secure)
	{
	}

	public void fireStatus(String httpVersion, int statusCode, String statusText, String statusLine)
	{
	}

	public void fireLog(int logLevel, String message, String logType)
	{
	}

	@Override
	public void onConnected(int statusCode, String statusMessage)
	{
		fireConnected(statusCode, statusMessage);
	}

	@Override
	public void onConnectionStatus(String message, int code, String description)
	{
		fireStatusLine(message, code, description);
	}

	@Override
	public void onDisconnected(int code, String message)
	{
		fireDisconnected(code, message);
	}

	@Override
	public void onStartTransfer(int direction)
	{
		fireStartTransfer(direction);
	}

	@Override
	public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data)
	{
		fireTransfer(direction, bytesTransferred, data);
	}

	@Override
	public void onEndTransfer(int direction)
	{
		fireEndTransfer(direction);
	}

	@Override
	public void onError(int code, String message)
	{
		fireError(code, message);
	}

	/**
	 * Content-Length gives the size the response's progress is reckoned against.
	 */
	@Override
	public void onHeader(String field, String value)
	{
		if (field.equalsIgnoreCase("Content-Length"))
			progressTrackers[1].setTotalSize(ConfigUtil.toLong(value, -1));
		fireHeader(field, value);
	}

	@Override
	public void onRedirect(String url, boolean[] isRedirect)
	{
		firePrompt(url, isRedirect);
	}

	@Override
	public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure)
	{
		fireRedirect(name, value, expires, domain, path, secure);
	}

	/**
	 * A response starts: its progress is reckoned afresh.
	 */
	@Override
	public void onStatus(String protocolVersion, int statusCode, String statusText)
	{
		progressTrackers[1] = new LocalFileTransfer2(1);
		fireStatus(protocolVersion, statusCode, statusText, client.getStatusLine());
	}

	@Override
	public void onSslStatus(String message)
	{
		fireLog(2, message, "SSL");
	}

	/**
	 * The client's own check of the server certificate stands.
	 */
	@Override
	public void onSslServerAuthentication(byte[] certEncoded, String subject, String issuer, String status, boolean[] isValid)
	{
	}

	@Override
	public void onLog(int logLevel, String message, String logType)
	{
		fireLog(logLevel, message, logType);
	}
}
