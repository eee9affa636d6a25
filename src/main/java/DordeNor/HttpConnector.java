/*
 * Sends HTTP requests through an HttpClient configured from a ConfigSource, keeping clients in a
 * static pool keyed by connection id and iterator key so later connectors can reuse them. A
 * constructor either takes a live pooled client or builds a new one and applies the configuration.
 * Setters stage url, body, form fields, headers and cookies in fields, and execute copies that
 * state onto the client, builds the body for the chosen method, sends it and keeps the response
 * bytes and headers. The inner ConnectionListener writes status, cookies and certificate details
 * back into the owning connector, and handleError turns any failure into an HttpStatusException or
 * EngineRuntimeException. When a test file is configured, execute replays and checks recorded data
 * instead of sending, and a generate setting appends each real exchange to such a file.
 */
package DordeNor;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Each instance holds one set of request settings plus the last response. The static pool, replay
 * counter and last test file are shared by every instance in the process.
 */
public class HttpConnector
{
	/**
	 * Plain numeric values, also used as the codes passed to the client's auth, proxy, firewall
	 * and SSL setters. The LEVEL_ constants are verbosity levels used by the two log level mapping
	 * methods.
	 */
	private static final int ZERO = 0;
	private static final int ONE = 1;
	private static final int FIVE = 5;
	private static final int THREE = 3;
	private static final int FOUR = 4;
	private static final int TWO = 2;
	private static final int LEVEL_ONE = 1;
	private static final int LEVEL_ZERO = 0;
	private static final int LEVEL_TWO = 2;

	/**
	 * Sent as the user agent only when the configuration has no useragent value (see
	 * applyDefaults).
	 */
	private static final String USER_AGENT = "Acme Data Provider Engine - www.acme.example - Accepts: gzip";
	/**
	 * Counts how many NextData links replayTestFile follows before it picks a parameter line, so
	 * successive replays of one file return successive recorded responses. It is static, so all
	 * connectors replaying the same file share one position.
	 */
	private static int nextDataCount = 0;
	/**
	 * Last test file path seen by applyOptions; a different path resets nextDataCount so the new
	 * file is read from its first entry.
	 */
	private static String lastTestFile = "";
	// pool of connections keyed by cache key
	private static Hashtable<String, CachedConnection> connectionPool = new Hashtable<String, CachedConnection>();
	/**
	 * May be a client shared through the pool with other connectors that use the same key; it is
	 * null after releaseClient.
	 */
	private HttpClient httpClient = null;
	private ConnectionListener listener = null;
	private HttpEventListener eventListener = null;
	/**
	 * Null when this connector does not use the pool.
	 */
	private String poolKey = null;
	private CachedConnection pooledConnection = null;
	private String url;
	/**
	 * Used to encode body text and form data, to build the multipart boundary, and to decode
	 * responses whose Content-Type has no charset.
	 */
	private String charset = "utf-8";
	private String bodyText = null;
	/**
	 * When non-null it takes precedence over bodyText as the request body in execute.
	 */
	private byte[] bodyBytes = null;
	/**
	 * "URL" by default; execute recognises "querystring" and "multipartformdata"
	 * (case-insensitive), and any other value takes the form-post branch.
	 */
	private String postMode = "URL";
	private String responseText = null;
	private byte[] responseBytes = null;
	private boolean verboseBody = false;
	/**
	 * Multipart file parts built by addFileBytes. They are appended after the form fields when an
	 * upload is sent, and nothing here clears them after sending.
	 */
	private byte[] uploadBytes = new byte[0];
	private byte[] extraBytes = new byte[0];
	/**
	 * Created once by generateBoundary and then kept for the life of the instance, so every part
	 * and the closing delimiter use the same value.
	 */
	private String boundary = null;
	/**
	 * The bytes of "--" plus the boundary, encoded with the charset in effect when the boundary
	 * was generated.
	 */
	private byte[] boundaryEnd = null;
	/**
	 * Header name to String value; addHeader and applyHeaders both write here, and a repeated name
	 * replaces the earlier value.
	 */
	private Hashtable headers = new Hashtable();
	/**
	 * Values are either String or byte[]; byte[] values are base64-encoded whenever the table is
	 * serialised.
	 */
	private Hashtable formParams = new Hashtable();
	private String contentEncoding = "";

	private String logFile = null;
	/**
	 * Verbosity read from configuration: 2 or more adds the Kerberos summary in applyAuth, and 3
	 * or more adds the full request and response dump in execute.
	 */
	private int logLevel = LEVEL_ONE;
	/**
	 * Null until applyLogging or applyOptions runs; applyOptions replaces null with an empty list,
	 * which formatForLog needs because it copies this list.
	 */
	private ArrayList<String> sensitiveParams = null;
	private boolean hideRequestLog = false;
	private boolean hideResponseLog = false;

	/**
	 * Read only by applyLogging, so log lines carry a connection prefix only when a verbosity
	 * value was configured.
	 */
	private String connectionId = null;

	/**
	 * When non-empty, execute replays from this file and sends nothing.
	 */
	private String testFile = null;
	/**
	 * When non-empty, every executed request and its response are appended to this file after the
	 * request finishes, even when it failed.
	 */
	private String genTestFile = null;
	private String genTestParams = null;
	private String sslCertPath = null;
	private String cookieDomain = null;

	private String acceptValue = null;
	private String httpVersion = null;
	private String referer = null;
	private String authToken = null;
	private String contentType = null;
	/**
	 * -1 means leave the client's own setting; setFollowRedirects stores 1 or 0, and execute
	 * passes that to the client.
	 */
	private int followRedirects = -1;
	/**
	 * True only for connectors that use the pool. It decides whether reset disposes the client and
	 * whether reconnectIfNeeded may rebuild it; it does not track socket state.
	 */
	private boolean connected = false;
	/**
	 * When true, the client is disconnected after a request that threw.
	 */
	private boolean closeAfterRequest = false;

	/**
	 * Re-added to the client on every execute after the client's cookies are cleared.
	 */
	private Hashtable<String, String> cookies = new Hashtable<String, String>();
	private InputStream inputStream = null;
	/**
	 * Kept only when a live pooled client was reused, so reconnectIfNeeded can reapply the full
	 * configuration; null in every other case.
	 */
	private ConfigSource config = null;


	private String statusMessage = "";

	/**
	 * Set from status events; used by getStatusLine and getStatusText and by replay status events.
	 */
	private String protocolVersion = "1.1";
	/**
	 * Zero until a connect, status or error event arrives, or until replay sets it from a
	 * StatusCode entry; handleError reports zero as 500.
	 */
	private int statusCode = ZERO;
	/**
	 * Cookie name to one String, or to a Vector of Strings when the same name was set more than
	 * once in one response.
	 */
	private Hashtable responseCookies = new Hashtable();
	/**
	 * Lowercase header name to value, with repeated headers joined by commas; filled lazily by
	 * parseResponseHeaders.
	 */
	private Hashtable responseHeaders = new Hashtable();
	/**
	 * Set together with the next two fields from the server certificate event.
	 */
	private byte[] responseBodyBytes = null;
	private String responseMimeType = "";
	private String responseName = "";
	/**
	 * XPath-like paths handed to the error message extractor; null unless configured.
	 */
	private Vector<String> errorMessagePaths = null;
	private Vector<String> errorCodePaths = null;
	/**
	 * One HttpStatusException per configured errorretrypath/errorretryvalue pair, used only as a
	 * rule holder for the extractor.
	 */
	private Vector<HttpStatusException> errorRetryRules = null;
	/**
	 * When set, used instead of the response Content-Type when extracting error text.
	 */
	private String errorEncoding = null;
	/**
	 * When false, handleError skips the status-code and socket checks but still applies
	 * failureMarkers.
	 */
	private boolean throwOnError = true;
	/**
	 * Substrings searched in the raw error text; a match raises HttpStatusException whatever
	 * throwOnError is.
	 */
	private String[] failureMarkers = new String[0];
	/**
	 * Status codes that raise HttpStatusException when throwOnError is true.
	 */
	private int[] retryStatusCodes = new int[0];
	/**
	 * Milliseconds passed to the client's request timeout on every execute; zero unless a setter
	 * changes it.
	 */
	private long timeout = ZERO;
	/**
	 * When true, replay treats the file as raw data: it always splits on CRLF, does not add CRLF
	 * between data lines and does not trim expected request text.
	 */
	private boolean testFileIsBytes = false;

	/**
	 * Default constructor without configuration.
 	 */
	public HttpConnector() throws ConfigException
	{
		// With no configuration there is no pool key and applyAll is skipped, so the client keeps
		// its own defaults and the user agent, timeout and other defaults in applyDefaults are not
		// set.
		this((ConfigSource)null);
	}

	/**
	 * Constructs a new HttpConnector.
	 */
	public HttpConnector(ConfigSource config) throws ConfigException
	{
		// readConnectionId yields an id only when usehttpkeepalive is true, so without that
		// setting the connector is not pooled.
		this(config, readConnectionId(config));
	}

	/**
	 * Constructs a new HttpConnector.
	*/
	public HttpConnector(ConfigSource config, String connectionId) throws ConfigException
	{
		// The iterator key comes from the "iterator@key" value, so the same connection id gets a
		// separate pooled client per iterator key.
		this(config, connectionId, config!=null ? config.get("iterator@key") : null);
	}

	/**
	 * Constructs a new HttpConnector.
	 @param ConfigSource the config
	 @param String connectionId
	 @param String iteratorKey
	 */
	public HttpConnector(ConfigSource config, String connectionId, String iteratorKey) throws ConfigException
	{
		// Only null falls back to the configuration; an explicitly empty id is kept and leads to
		// an unpooled client below.
		if (connectionId==null) 
			connectionId = readConnectionId(config);

		listener = new ConnectionListener(this);

		// Create the key for the connection pool. If the key is null then a new connection will be created
		String cacheKey = null;
		// For example, id conn1 with iterator key 7 gives the key "conn1:7", and conn1 alone gives
		// "conn1:". The colon is what releaseByPrefix and releaseKeys match on.
		if (!ConfigUtil.isNullOrEmpty(connectionId)) {
			if (iteratorKey != null) {
				// Append the iterator key to the connection id to generate a cache key.
				cacheKey = ConfigUtil.format("{0}:{1}",
						new String[]{connectionId, iteratorKey});
			}
			else {
				cacheKey = ConfigUtil.format("{0}:",new String[]{connectionId});
			}
		}

		String key = cacheKey;

		// Create the connection
		if (ConfigUtil.isNullOrEmpty(key))
		{
			// No pool key: this connector owns a private client that reset will dispose.
			connected = false;
			poolKey = null;
			httpClient = new HttpClient(listener);
			if (config!=null) applyAll(config);
			// Not kept, so reconnectIfNeeded never rebuilds an unpooled client.
			this.config = null;
		}
		else
		{
			// Since this object uses pooling then it supports reconnect
			connected = true;
			poolKey = key;

			// Create the new connection or use a existing one
			synchronized (connectionPool)
			{
				// Looked up and inserted under the same lock, so two connectors built with one key
				// at the same time cannot both create clients.
				if(connectionPool.containsKey(key))
				{
					pooledConnection = connectionPool.get(key);

					// Confirm that the connection is still alive
					if (!pooledConnection.httpClient.isActive()) {
						connected = false;
						pooledConnection = null;
						poolKey = null;
						httpClient = new HttpClient(listener);
						if (config!=null) applyAll(config);
						this.config = null;
					}
					else {
						// Refreshes the idle timer that isExpired checks, so releaseByPrefix does
						// not drop a client that is still in use.
						pooledConnection.touch();
						httpClient = pooledConnection.httpClient;
						// Events from the shared client now reach this connector's listener, so
						// the connector that took the client last receives its status and cookies.
						httpClient.setListener(listener);
						// Only logging, url, headers, error handling and options are reapplied;
						// defaults, auth, cookies, proxy, firewall and internal settings stay as
						// the first configuration left them on the client.
						if (config!=null) applyReuse(config);
						// Always true on this path, so the configuration is kept for
						// reconnectIfNeeded.
						if (isConnected()) {
							this.config = config;
						}
					}
				}
				else
				{
					httpClient = new HttpClient(listener);
					// Keep-alive is switched on before the configuration is applied, so internal
					// settings in the configuration can still change it.
					httpClient.config("KeepAlive=True");
					pooledConnection = new CachedConnection(httpClient);
					if (config!=null) applyAll(config);
					connectionPool.put(key, pooledConnection);
					this.config = null;
				}
			}
		}
	}

	/**
	 * Returns the value given to setContentTypeValue, not the Content-Type of the response.
	 */
	public String getContentTypeValue()
	{
		// returns the ContentType of the current request
		return this.contentType;
	}

	public void resetClient()
	{
		httpClient.reset();
	}

	/**
	 * Performs the HTTP GET operation to the FormattedRequestUrl.
	 * Returns the text.
	 */
	public String get() throws ConfigException
	{
		// execute stores the response bytes, or replayed data when a test file is set, and
		// getResponseText decodes them on first use.
		execute("get");
		return getResponseText();
	}

	public String getUrlWith(String urlString) throws ConfigException
	{
		// The url stays set on this connector, so later calls without a url reuse it.
		this.url = urlString;
		execute("get");
		return getResponseText();

	}

	/**
	 * Performs the HTTP POST operation to the FormattedRequestUrl.
	 * Returns the results of the URL as string.
	 */
	public String post() throws ConfigException
	{
		execute("post");
		return getResponseText();
	}

	public String postUrl(String urlString) throws ConfigException
	{
		this.url = urlString;
		execute("post");
		return getResponseText();
	}

	/**
	 * Performs the HTTP PUT operation to the FormattedRequestUrl.
	 * Returns the results of the URL as string.
	 */
	public String put() throws ConfigException
	{
		execute("put");
		return getResponseText();
	}

	public String putUrl(String urlString) throws ConfigException
	{
		this.url = urlString;
		execute("put");
		return getResponseText();
	}

	/**
	 * Performs the HTTP PATCH operation to the FormattedRequestUrl.
	 * Returns the results of the URL as string.
	 */
	public String patch() throws ConfigException
	{
		execute("patch");
		return getResponseText();
	}

	public String patchUrl(String urlString) throws ConfigException
	{
		this.url = urlString;
		execute("patch");
		return getResponseText();
	}

	/**
	 * Performs the HTTP DELETE operation to the FormattedRequestUrl.
	 * Returns the results of the URL as string.
	 */
	public String delete() throws ConfigException
	{
		execute("delete");
		return getResponseText();
	}

	public String deleteUrl(String urlString) throws ConfigException
	{
		this.url = urlString;
		execute("delete");
		return getResponseText();
	}

	/**
	 * Performs the HTTP HEAD operation to the FormattedRequestUrl.
	 * Returns the results of the URL as string.
	 */
	public String head() throws ConfigException
	{
		execute("head");
		return getResponseText();
	}

	public String headUrl(String urlString) throws ConfigException
	{
		this.url = urlString;
		execute("head");
		return getResponseText();
	}

	/**
	 * Performs the HTTP UPLOAD operation to the FormattedRequestUrl.
	 * Returns the results of the URL as string.
	 */
	public String upload() throws ConfigException
	{
		// The body is built from the form parameters and any file parts added earlier with addFile
		// or addFileBytes.
		execute("upload");
		return getResponseText();
	}

	/**  Sends a request using the method provided. **/
	public String send(String method) throws ConfigException
	{
		// The name is matched case-insensitively in execute; names other than get, head and put
		// are sent through doPost, and names execute does not know set no method or body on the
		// client for this call.
		execute(method);
		return getResponseText();
	}

	/**
	 * Performs the HTTP UPLOAD operation to a URL.
	 * Returns the results of the URL as string.
	 */
	public String uploadUrl(String url) throws ConfigException
	{
		// Same as upload, but the url is stored on the connector first and stays set.
		this.url = url;
		execute("upload");
		return getResponseText();
	}

	/**
	 * Adds a file input value.
	 */
	public void addFile(String fieldName, String filePath) throws ConfigException
	{
		// The whole file is read into memory before the part is built. Any failure while opening,
		// reading or building the part is reported as the same EngineRuntimeException, without the
		// original exception.
		FileInputStream fis = null;
		byte[] fileBytes;
		try
		{
			fis = new FileInputStream(filePath);
			fileBytes = ConfigUtil.readBytes(fis);
			addFileBytes(fieldName, filePath, fileBytes);
		}
		catch (Exception ex)
		{
			throw new EngineRuntimeException("Unable to open the file.");
		}
		finally
		{
			// Closing errors are ignored so they cannot replace an exception already being thrown.
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception ex) {
				// ignore errors while closing
			}
		}
	}

	/**
	 * Adds a file input value.
	 */
	public void addFileBytes(String fieldName, String fileName, byte[] fileBytes) throws ConfigException
	{
		// Appends one part: CRLF, the part headers, the file bytes, CRLF and boundaryEnd. With
		// header H, file F and boundaryEnd B bytes, an empty buffer grows to 2 + H + F + 2 + B
		// bytes. The opening delimiter and the final "--" are added by execute at send time.
		byte[] buffer;
		int size;
		String header;

		// Write the header
		header = "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n";

		// Write the header into the preamble
		size = uploadBytes.length;

		// Generate the boundary if not already done
		if (ConfigUtil.isNullOrEmpty(boundary)) generateBoundary();

		// The boundary must exist before this point because boundaryEnd is needed for the tail of
		// the part.
		buffer = ConfigUtil.encode(header, charset);
		// Grows by the header plus two bytes for the CRLF that ends the previous delimiter line.
		uploadBytes = copyOf(uploadBytes, uploadBytes.length + buffer.length + TWO);
		uploadBytes[size++] = (byte)'\r';
		uploadBytes[size++] = (byte)'\n';
		copyInto(buffer, uploadBytes, size);
		size += buffer.length;

		// Write the file contents into the preamble
		buffer = fileBytes;
		// The buffer length already equals the running size here, so the file bytes start right
		// after the header.
		size = uploadBytes.length;
		uploadBytes = copyOf(uploadBytes, uploadBytes.length + buffer.length);
		copyInto(buffer, uploadBytes, size);
		size += buffer.length;

		// Append the required ending
		uploadBytes = copyOf(uploadBytes, uploadBytes.length+boundaryEnd.length + TWO);
		uploadBytes[size++] = (byte)'\r';
		uploadBytes[size++] = (byte)'\n';
		copyInto(boundaryEnd, uploadBytes, size);
	}

	/**
	 * Adds a form field for posting.
	 */
	public void addFormParam(String fieldName, String fieldValue)
	{
		// Hashtable rejects null names and values with NullPointerException; adding a name again
		// replaces its value.
		formParams.put(fieldName, fieldValue);
	}

	/**
	 * Adds a form field for posting.
	 */
	public void addFormBinary(String fieldName, byte[] fieldValue)
	{
		// Binary values are base64-encoded when sent, with a base64 transfer header in multipart
		// bodies.
		formParams.put(fieldName, fieldValue);
	}

	/**
	 * Adds a request header.
	 */
	public void addHeader(String headerName, String headerValue)
	{
		// Sent on each execute as one line "name: value", where an empty value is written as two
		// double quotes.
		headers.put(headerName, headerValue);
	}

	/**
	 * Adds a request cookie.
	 */
	public void addCookie(String cookieName, String cookieValue)
	{
		cookies.put(cookieName, cookieValue);
	}

	/**
	 * Clears all cookies.
	 */
	public void clearCookies()
	{
		// Both lists are cleared; otherwise cookies stored in the client would still be sent.
		cookies.clear();
		httpClient.clearCookies();
	}

	/**
	 * Gets cookie count.
	 */
	public int getCookieCount()
	{
		// Counts only cookies added to this connector, not those held by the client or received in
		// responses.
		return cookies.size();
	}

	/**
	 * For the two SpnegoSecurityData queries, the client first receives this connector's url and
	 * content type, because execute normally sets them only when a request runs.
	 */
	public String getConfig(String propertyName)
	{
		if (ConfigUtil.textEquals(propertyName, "SpnegoSecurityData")) {
			// Set the signal data before reading it
			httpClient.setUrl(this.url);
			httpClient.setContentType(this.contentType);
		}
		else if (ConfigUtil.textEquals(propertyName, "SpnegoSecurityData=Kerberos")) {	
			// Set the signal data before reading it
			httpClient.setUrl(this.url);
			httpClient.setContentType(this.contentType);
		}
		return httpClient.config(propertyName);
	}

	/**
	 * Null is ignored, so an earlier stream stays set; the stream is handed to the client on every
	 * execute.
	 */
	public void setInputStream(InputStream inputStream) throws ConfigException
	{
		if (inputStream != null) this.inputStream = inputStream;
	}

	/**
	 * Any failure opening the file is reported as EngineRuntimeException with a fixed message.
	 */
	public void setInputFile(String filePath) throws ConfigException
	{
		try
		{
			setInputStream(new FileInputStream(filePath));
		} catch (Exception e) {
			throw new EngineRuntimeException("Unable to open the file.");
		}
	}

	/**
	 * Resets the data transport status between subsequent calls.
	 */
	public void reset()
	{
		// Clears the cached response so getResponseText cannot return data from a previous
		// request.
		responseText = null;
		responseBytes = null;

		// An unpooled connector disposes its own client and leaves httpClient null, so it cannot
		// send again after reset; a pooled connector keeps the shared client.
		if (!isConnected()) {
			// Clear connection pool info
			resetState();

			// Release the client handle
			releaseClient();
		}

		// Detaches the caller's listener so later events are not forwarded to it.
		eventListener = null;

		// On a client that is still held, the server listener and the transferred-data counters
		// are cleared so the next user starts from zero.
		if (httpClient != null)
		{
			httpClient.setServerListener((ServerEventListener)null);
			httpClient.config("ResetTransferredData");
		}
	}

	private void releaseClient()
	{
		// release the client handle
		httpClient.dispose();
		httpClient = null;
	}
	/**
	 * Gets the response as text.
	 */
	public String getResponseText() throws ConfigException
	{
		// Decodes lazily and caches the text. The charset comes from the response Content-Type,
		// e.g. "text/html; charset=ISO-8859-1" decodes with ISO-8859-1; an unknown name or a
		// missing charset falls back to the charset field. handleError and replay may set
		// responseText directly.
		if (responseText == null && responseBytes != null)
		{
			String ct = parseCharset(getResponseContentType());
			if (!ConfigUtil.isNullOrEmpty(ct)) {
				try {
					responseText = ConfigUtil.decode(responseBytes,ct);
				} catch (Exception e)
				{
					responseText = ConfigUtil.decode(responseBytes,charset);
				}
			} else {
				responseText = ConfigUtil.decode(responseBytes,charset);
			}
		}

		return responseText;
	}

	public byte[] getResponseBytes()
	{
		// Returns the stored array itself, so changes by the caller affect later getResponseText
		// calls that still need decoding.
		return responseBytes;
	}

	/**  get the Hashtable of cookies from the response **/
	public Hashtable getResponseCookies()
	{
		// Filled by the listener's cookie events and replaced with an empty table at the start of
		// each execute.
		return responseCookies;
	}

	/**  get the Hashtable of headers from the response **/
	public Hashtable getResponseHeaders()
	{
		// Parsing runs only when the table is still empty, so the first call after a request
		// builds it.
		parseResponseHeaders();
		return responseHeaders;
	}

	public String getResponseMimeType()
	{
		return responseMimeType;
	}

	public String getResponseName()
	{
		return responseName;
	}
	/** returns the statusLine received from last response **/
	public String getStatusLine()
	{
		// Built from listener fields, e.g. "HTTP/1.1 200 OK"; getStatusText builds the same text.
		int maximum = 999;
		StringBuffer result = new StringBuffer();
		result.append("HTTP/");
		result.append(protocolVersion);
		result.append(" ");
		result.append(statusCode);
		result.append(" ");
		result.append(statusMessage);
		return result.toString();

	}
	/**  Gets the ContentType from the previous response **/
	public String getResponseContentType()
	{
		// Header names are stored lowercase, so the lookup works for any case the server sent.
		parseResponseHeaders();
		Object ct = responseHeaders.get("content-type");
		if (ct instanceof String) {
			return (String) ct;
		}
		return null;
	}
	/**  Returns the status of the request **/
	public String getStatusText()
	{
		int maximum = 999;
		StringBuffer result = new StringBuffer();
		result.append("HTTP/");
		result.append(protocolVersion);
		result.append(" ");
		result.append(statusCode);
		result.append(" ");
		result.append(statusMessage);
		return result.toString();
	}

	/**
	 * Get the HTTP status code.
	 */
	public int getStatusCode()
	{
		return statusCode;
	}

	/**  returns whether the client is set to follow redirects **/
	public boolean isRedirect()
	{
		// Reads the client's own setting, which execute may have changed through
		// setFollowRedirects; onRedirect uses this to decide whether to follow.
		return httpClient.getFollowRedirects() == ONE;
	}


	/**
	 * Gets the previously configured request headers.
	 * Returns the previously configured request headers.
	 */
	public Hashtable getRequestHeaders()
	{
		// Returns the live table, so changes by the caller affect the next execute.
		return headers;
	}

	/**
	 * Gets the previously configured request Url.
	 * 
	 * @return String of the previously configured request Url.
	 */
	public String getRequestUrl()
	{
		return url;
	}

	/**  the post data of the request, or the encoded form parameters if no body text is set **/
	public String getPostBody()
	{
		// Non-empty body text wins; with no form parameters bodyText is returned as is, possibly
		// null or empty. Otherwise the form is url-encoded, e.g. "a=1&b=2" in Hashtable
		// enumeration order.
		if ((bodyText != null && !bodyText.equals("")) || formParams.size() <= 0) {
			return bodyText;
		}
		return encodeForm(formParams);
	}
	/**
	 * Indicates whether the HttpConnector has been set to use KeepAlive    
	 */
	public boolean isKeepAlive()
	{
		// Any RuntimeException from the client is reported as false.
		try
		{
			String str;

			str = httpClient.config("KeepAlive");
			return ConfigUtil.toBoolean(str, false);
		}
		catch (RuntimeException ex)
		{
			return false;
		}
	}


	/**
	 * Used to return the content encoding header.
	 */
	public String getEncodingHeader()
	{
		return contentEncoding;
	}

	/**
	 * Milliseconds; setTimeoutSeconds stores the same field, so whichever setter runs last wins.
	 */
	public void setTimeoutMillis(long timeout)
	{
		this.timeout = timeout;
	}

	public void setCharset( String newCharset )
	{
		this.charset = newCharset;
	}

	public void setUrl( String newUrl )
	{
		this.url = newUrl;
	}

	public void setBodyText( String newBodyText ) throws ConfigException
	{
		this.bodyText = newBodyText;
		if (!ConfigUtil.isNullOrEmpty(bodyText) && bodyText.startsWith("file://")) {
			try
			{
				setBodyBytes(ConfigUtil.readBytes(new FileInputStream(bodyText.substring("file://".length()))));
			} catch (Exception e) {
				throw new EngineRuntimeException(e);
			} finally {
				bodyText = "";
			}
		}
	}
	/**
	 * Takes precedence over bodyText in execute until cleared with null.
	 */
	public void setBodyBytes( byte[] newBodyBytes) throws ConfigException
	{
		this.bodyBytes = newBodyBytes;
	}

	public void setFollowRedirects(boolean followRedirects)
	{
		// Stored as 1 or 0 and applied to the client at the next execute.
		if (followRedirects) this.followRedirects = ONE;
		else this.followRedirects = ZERO;
	}

	public void setEventListener(HttpEventListener eventListener)
	{
		this.eventListener = eventListener;
	}

	public void setAccept(String accept)
	{
		// An empty value is stored as "", which execute skips, so the client keeps any accept
		// value set earlier.
		if (!ConfigUtil.isNullOrEmpty(accept)) {
			acceptValue = accept;
		} else {
			acceptValue = "";
		}
	}

	/**
	 * Accepts "1" and "1.0" as 1.0, null as 1.1, and "1.1" and "2.0"; any other value throws
	 * without changing the field.
	 */
	public void setHttpVersion(String httpVersion) throws ConfigException
	{
		//default:
		String ver = "1.1";

		if (httpVersion == null) {
			ver = "1.1";
		} else if (httpVersion.equals("1.0") || httpVersion.equals("1")) {
			ver = "1.0";
		} else if (httpVersion.equals("1.1")) {
			ver = "1.1";
		} else if (httpVersion.equals("2.0")) {
			ver = "2.0";
		} else {
			throw new EngineRuntimeException("Unknown HTTP Protocol version: " + httpVersion);
		}

		this.httpVersion = ver;
	}

	public void setReferer(String referer)
	{
		this.referer = referer;
	}

	/**
	 * Applied to the client at once; on a pooled client this affects every connector that shares
	 * it.
	 */
	public void setKeepAlive(Boolean keepAlive)
	{
		if (keepAlive) {
			httpClient.config("KeepAlive=true");
		} else {
			httpClient.config("KeepAlive=false");
		}
	}

	public void setContentEncoding(String contentEncoding)
	{
		this.contentEncoding = contentEncoding;
	}

	/**
	 * Null or empty falls back to "URL", so execute never reads a null mode.
	 */
	public void setPostMode(String newVal)
	{
		this.postMode = newVal;
		if (ConfigUtil.isNullOrEmpty(postMode)) postMode = "URL";

	}

	public void setCookieDomain(String newVal)
	{
		cookieDomain = newVal;
	}

	public void setAuthToken(String newValue) throws ConfigException
	{
		authToken = newValue;
	}

	public void setContentTypeValue(String newValue)
	{
		contentType = newValue;
	}

	public void setTimeoutSeconds(int newVal)
	{
		// Multiplied as a long, so 30 gives 30000 milliseconds.
		this.timeout = newVal * 1000L;
	}

	public void setLogLevel(int newVal)
	{
		this.logLevel = newVal;
	}

	public void setCloseAfterRequest(boolean value)
	{
		closeAfterRequest = value;
	}


	/**
	 * Indicates whether or not to hide any sensitive data in the request from the log file.
	 */
	public void setHideRequestLog(boolean value)
	{
		hideRequestLog = value;
	}

	/**
	 * Indicates whether or not to hide any sensitive data in the response from the log file.
	 */
	public void setHideResponseLog(boolean value)
	{
		hideResponseLog = value;
	}

	public boolean isConnected()
	{
		// True means this connector uses the pool, not that a socket is open.
		return connected;
	}

	/**
	 * Specifies whether HTTP errors from the server should be thrown as retryable status exceptions.
	 */
	public void setThrowOnError(boolean value)
	{
		throwOnError = value;
	}

	/**
	 * Error text markers that will flag a status exception to be thrown. The default is an empty list.
	 */
	public void setFailureMarkers(String[] value)
	{
		failureMarkers = value;
	}

	/**
	 * Applies only the retry and error-extraction settings; other settings are not read.
	 */
	public void configure(ConfigSource config) throws ConfigException
	{
		applyRetry(config);
	}

	public boolean isVerboseBody() {
		return verboseBody;
	}

	public void setVerboseBody(boolean verboseBody) {
		this.verboseBody = verboseBody;
	}

	/**
	 * Returns the value after "charset=", e.g. "text/html; charset=utf-8" gives "utf-8". A part
	 * without exactly one "=" is skipped, and the result is "" when no usable part exists.
	 */
	public static String parseCharset(String contentType) {
		String charset = "";
		if (contentType != null && contentType != "") {
			String[] pieces = contentType.split(";");
			for (int i=0;i<pieces.length;i++) {
				String curPiece = pieces[i].trim();
				if (curPiece.toLowerCase().startsWith("charset")) {
					String[] kv = curPiece.split("=");
					if (kv.length == 2) {
						return kv[1].trim();
					}
				}
			}
		}
		return charset;
	}

	/**
	 * Keys are collected under the lock and released afterwards, because release takes the lock
	 * itself. A prefix of conn1 matches "conn1:" and "conn1:7" but not "conn10:1"; entries idle
	 * past their limit are released whatever their id.
	 */
	public static void releaseByPrefix(String connectionId) 
	{
		Vector<String> keys = new Vector<String>();

		// Collect the matching or expired connections
		synchronized(connectionPool)
		{
			Enumeration enumer = connectionPool.keys();
			String prefix = connectionId+":";
			while (enumer.hasMoreElements())
			{
				String key = (String)enumer.nextElement();

				CachedConnection cachedConnection = connectionPool.get(key);
				if (key.startsWith(prefix) || cachedConnection.isExpired())
				{
					keys.add(key);
				}
			}
		}

		// Release the matching or expired connections
		for (String cacheKey : keys)
		{
			release(cacheKey);
		}
	}

	/**
	 * Builds each key from the id and list entry, e.g. conn1 and ["a","b"] give "conn1:a" and
	 * "conn1:b"; keys not in the pool are skipped.
	 */
	public static void releaseKeys(String connectionId, List<String> _keys) 
	{
		Vector<String> keys = new Vector<String>();

		// Collect the pooled connections for the given keys
		synchronized(connectionPool)
		{
			for (int i = 0; i < _keys.size(); i++)
			{
				String key = connectionId + ":" + _keys.get(i);

				if (connectionPool.containsKey(key))
				{
					keys.add(key);
				}
			}
		}

		// Release the connections
		for (String cacheKey : keys)
		{
			release(cacheKey);
		}
	}

	/**
	 * Resets the counter used to support different tests where different
	 * requests and responses need to be returned.  This is a static
	 * class property so it is shared between all instances of this class.
	 */
	public static void resetNextDataCount() {
		nextDataCount = 0;
	}

	/**
	 * If useHTTPKeepAlive is set then return the connectionId from the ConfigSource.
	 */
	protected static String readConnectionId(ConfigSource config) throws ConfigException
	{
		// Returns null unless usehttpkeepalive parses as true, so pooling must be enabled before
		// connectionid is used.
		String id = null;

		if (config!=null)
		{
			if (ConfigUtil.toBoolean(config.get("usehttpkeepalive"), false))
			{
				id = config.get("connectionid");
			}
		}

		return id;
	}

	/**
	 * Sets the url.
	 */
	private void applyUrl(ConfigSource config) throws ConfigException
	{
		url = config.get("url");
		if (url != null && !url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://"))
			throw ErrorFactory2.create("HttpException", "The url must begin with http:// or https://", new Object[0]);
	}

	// auth
	private void applyAuth(ConfigSource config) throws ConfigException
	{
		// Scheme names are matched case-insensitively and mapped to the client's numeric codes; an
		// unknown or empty name leaves the client's scheme unchanged.
		String user = config.get("user");
		String password = config.get("password");
		String authScheme = config.get("authscheme");
		String kerberosSpn = config.get("kerberosspn");
		String kerberosRealm = config.get("kerberosrealm");
		String kerberosKdc = config.get("kerberoskdc");
		String kerberosToken = config.get("kerberostoken");
		String kerberosKeytabFile = config.get("kerberosKeytabFile");

		if (!ConfigUtil.isNullOrEmpty(authScheme))
		{
			if (authScheme.equalsIgnoreCase("basic")) {
				httpClient.setAuthScheme(ZERO);
			} else if (authScheme.equalsIgnoreCase("digest")){
				httpClient.setAuthScheme(ONE);
			} else if (authScheme.equalsIgnoreCase("none")){
				httpClient.setAuthScheme(THREE);
			} else if (authScheme.equalsIgnoreCase("ntlm")) {
				httpClient.setAuthScheme(FOUR);
			} else if (authScheme.equalsIgnoreCase("negotiate") || authScheme.equalsIgnoreCase("kerberos")) {
				// Both names select the same scheme; the KDC, realm, encryption types and TCP
				// settings are sent only for this scheme.
				httpClient.setAuthScheme(FIVE);

				String kerberosEncryptionTypes = config.get("KerberosEncryptionTypes");

				if (!ConfigUtil.isNullOrEmpty(kerberosKdc)) {
					httpClient.config("KerberosKDC=" + kerberosKdc);
				}
				if (!ConfigUtil.isNullOrEmpty(kerberosRealm)) {
					httpClient.config("KerberosRealm=" + kerberosRealm);
				}
				if (!ConfigUtil.isNullOrEmpty(kerberosEncryptionTypes)) {
					httpClient.config("KerberosEncryptionTypes="+kerberosEncryptionTypes);
				}
				if (!ConfigUtil.isNullOrEmpty(config.get("KerberosUseTCP"))) {
					httpClient.config("KerberosUseTCP=" + config.get("KerberosUseTCP"));
				}

				// add log
				if (logLevel >= LEVEL_TWO) {
					StringBuilder sb = new StringBuilder();
					sb.append("[Kerberos Log] ");
					sb.append("KerberosUser: ").append(user).append(", ");
					sb.append("Kerberos AuthType: ");
					boolean kerberosSuccess = false;

					String kerberosTicketCache = config.get("KerberosTicketCache");
					String krb5ccName = System.getenv("KRB5CCNAME");

					// The credentials cache named by KRB5CCNAME is reported only when it matches
					// KerberosTicketCache and the file exists; otherwise the ticket cache, then a
					// keytab, then a password are reported in that order.
					if (!ConfigUtil.isNullOrEmpty(krb5ccName) && ConfigUtil.textEquals(krb5ccName,kerberosTicketCache)) {
						if (ConfigUtil.fileExists(krb5ccName)) {
							sb.append("Credentials Cache File [").append(krb5ccName).append("], ");
							kerberosSuccess = true;
						} else {
							LogWriter.forFile(logFile).write(TWO,
									"The credentials cache file specified by the KRB5CCNAME environment variable does not exist.");
						}
					}

					// Using KerberosTicketCache
					if (!kerberosSuccess) {
						String cacheFile = kerberosTicketCache;
						if (!ConfigUtil.isNullOrEmpty(cacheFile))
						{
							if (ConfigUtil.fileExists(cacheFile)) {
								sb.append("Credentials Cache File [").append(kerberosTicketCache).append("], ");
								kerberosSuccess = true;
							} else {
								LogWriter.forFile(logFile).write(TWO,
										"The credentials cache file specified by the KerberosTicketCache property does not exist.");
							}
						}

						// Using Keytab File if configured, otherwise a password
						if (!kerberosSuccess && !ConfigUtil.isNullOrEmpty(kerberosKeytabFile))
						{
							sb.append("Keytab File [").append(kerberosKeytabFile).append("], ");
						}
						else
						{
							sb.append("Password").append(" ");
						}
					}

					String kerberosServiceRealm = config.get("KerberosServiceRealm");

					if (!ConfigUtil.isNullOrEmpty(kerberosServiceRealm)) {
						httpClient.config("KerberosServiceRealm="+kerberosServiceRealm);
						sb.append("KerberosServiceRealm: ").append(kerberosServiceRealm).append(" ");
					}
					String kerberosTGSKDCPort = config.get("KerberosTGSKDCPort");
					if (!ConfigUtil.isNullOrEmpty(kerberosTGSKDCPort)) {
						httpClient.config("KerberosTGSKDCPort="+kerberosTGSKDCPort);
						sb.append("KerberosTGSKDCPort: ").append(kerberosTGSKDCPort).append(" ");
					}

					String kerberosTGSKDCHost = config.get("KerberosTGSKDCHost");
					if (!ConfigUtil.isNullOrEmpty(kerberosTGSKDCHost)) {
						httpClient.config("KerberosTGSKDCHost="+kerberosTGSKDCHost);
						sb.append("KerberosTGSKDCHost: ").append(kerberosTGSKDCHost).append(" ");
					}

					String kerberosKDCPort = config.get("KerberosKDCPort");
					if (!ConfigUtil.isNullOrEmpty(kerberosKDCPort)) {
						httpClient.config("KerberosKDCPort="+kerberosKDCPort);
						sb.append("KerberosKDCPort: ").append(kerberosKDCPort).append(" ");
					}

					if (!ConfigUtil.isNullOrEmpty(kerberosEncryptionTypes)) {
						sb.append("Kerberos encryption types: "+kerberosEncryptionTypes);
					}

					if (!ConfigUtil.isNullOrEmpty(logFile)) {
						LogWriter.forFile(logFile).write(TWO, sb.toString());
					}
				}

			}
		}


		// These three are applied whatever scheme was chosen, each wrapped in double quotes.
		if (!ConfigUtil.isNullOrEmpty(kerberosSpn)) {
			httpClient.config("KerberosSPN=\"" + kerberosSpn + "\"");
		}
		if (!ConfigUtil.isNullOrEmpty(kerberosToken)) {
			httpClient.config("KerberosToken=\"" + kerberosToken + "\"");
		}
		if (!ConfigUtil.isNullOrEmpty(kerberosKeytabFile)) {
			httpClient.config("KerberosKeytabFile=\"" + kerberosKeytabFile + "\"");
		}

		// Empty values leave any user or password the client already has.
		if (!ConfigUtil.isNullOrEmpty(user)) httpClient.setUser(user);
		if (!ConfigUtil.isNullOrEmpty(password)) httpClient.setPassword(password);
	}

	// Log File settings
	private void applyLogging(ConfigSource config) throws ConfigException
	{
		// Every logging setting depends on a non-empty verbosity; without it logFile stays null
		// and execute writes no log lines.
		if (!ConfigUtil.isNullOrEmpty(config.get("verbosity")))
		{				
			logFile = config.get("logfile");
			logLevel = ConfigUtil.toInt(config.get("verbosity"), LEVEL_ONE);
			hideRequestLog = ConfigUtil.toBoolean(config.get("hiderequestfromlogfile"), false);
			hideResponseLog = ConfigUtil.toBoolean(config.get("hideresponsefromlogfile"), false);
			connectionId = config.get("connectionid");

			try {
				// The client uses its own scale, e.g. verbosity 3 becomes 2; a client that rejects
				// the setting is ignored.
				httpClient.config("LogLevel="+mapLogLevel(logLevel));
			} catch (Exception e) {
				// nothing to do.
			}

			// 'SensitiveURLParams' to exclude sensitive requests from logs.
			String sensitiveParamStr = config.get("sensitiveurlparams");
			String authScheme = config.get("authscheme");

			if (!ConfigUtil.isNullOrEmpty(sensitiveParamStr)) {
				// With basic auth the Authorization header is added to the redaction list so
				// credentials do not reach the log.
				sensitiveParams = new ArrayList<String>(Arrays.asList(ConfigUtil.parseList(sensitiveParamStr, true)));

				if (authScheme!=null && authScheme.equalsIgnoreCase("basic")) {
					sensitiveParams.add("Authorization");
				}
			}
		}
	}

	// Internal config and other client settings
	private void applyInternalConfig(ConfigSource config) throws ConfigException
	{
		// Each internalconfig entry is passed to the client verbatim and in order.
		if (config.count("internalconfig")>ZERO) {
			int count=config.count("internalconfig");
			for (int i = ZERO; i < count; i++) {
				httpClient.config(config.getAt("internalconfig", i));
			}
		}

		String recordFileStr = config.get("recordtofile");
		if (!ConfigUtil.isNullOrEmpty(recordFileStr))
		{
			httpClient.config("RecordToFile=\"" + recordFileStr + "\"");
		}

		// When both flags are true only the internal API setting is applied.
		if (ConfigUtil.toBoolean(config.get("UseInternalSecurityAPI"), false))
		{
			httpClient.config("UseInternalSecurityAPI=true");
		}
		else if (ConfigUtil.toBoolean(config.get("UseManagedSecurityAPI"), false))
		{
			httpClient.config("UseManagedSecurityAPI=true");
		}

		// The platform client also forces keep-alive on.
		if (ConfigUtil.toBoolean(config.get("UsePlatformHTTP"), false))
		{
			httpClient.config("UsePlatformHTTPClient=true");
			httpClient.config("KeepAlive=True");
		}

		if (!ConfigUtil.isNullOrEmpty(config.get("SSLEnabledProtocols")))
		{
			httpClient.config("SSLEnabledProtocols=" + config.get("SSLEnabledProtocols"));
		}

		if (ConfigUtil.toBoolean(config.get("PreAuthenticate"), false)) {
			httpClient.config("PreAuthenticate=true");
		}

		if (!ConfigUtil.isNullOrEmpty(config.get("PostDataAfterNegotiate"))) {
			// The value is parsed with true as the default before it is passed on.
			httpClient.config("PostDataAfterNegotiate=" + ConfigUtil.toBoolean(config.get("PostDataAfterNegotiate"), true));
		}
	}

	// Error handling settings
	private void applyRetry(ConfigSource config) throws ConfigException
	{
		// Each setting replaces the field only when present, so values already on this connector
		// survive a configuration that omits them. For example, retrystatuscodes "429,503" gives
		// [429, 503].
		if (config != null) {
			// Configure the errors that define when to retry
			if (!ConfigUtil.isNullOrEmpty(config.get("retrystatuscodes"))) {
				String[] codes = ConfigUtil.parseList(config.get("retrystatuscodes"), true);
				retryStatusCodes = new int[codes.length];
				for (int i=0; i < codes.length; i++) {
					retryStatusCodes[i] = ConfigUtil.parseInt(codes[i]);
				}
			}

			// Configure error handling
			if (config.count("errormessagepath") > ZERO) {
				errorMessagePaths = new Vector<String>();
				for (int i=ZERO; i < config.count("errormessagepath"); i++) {
					errorMessagePaths.add(config.getAt("errormessagepath", i));
				}
			}

			if (config.count("errorcodepath") > ZERO) {
				errorCodePaths = new Vector<String>();
				for (int i=ZERO; i < config.count("errorcodepath"); i++) {
					errorCodePaths.add(config.getAt("errorcodepath", i));
				}
			}

			// Rules are built only when path and value counts are equal and positive; otherwise no
			// rules are built. Retry count and wait time are optional per index and default to -1
			// when unparsable.
			if (config.count("errorretrypath") > ZERO && config.count("errorretryvalue") > 0 && config.count("errorretrypath") == config.count("errorretryvalue")) {
				// A single match mode applies to all rules; only a retrymatch of CONTAINS changes
				// it.
				String retryMatch = "EQUALS";
				if (!ConfigUtil.isNullOrEmpty(config.get("retrymatch"))) {
					if (ConfigUtil.textEquals(config.get("retrymatch"),"CONTAINS")) {
						retryMatch = "CONTAINS"; 
					}
				}

				errorRetryRules = new Vector<HttpStatusException>();

				for (int i=0; i < config.count("errorretrypath"); i++) {
					HttpStatusException rule = new HttpStatusException("");
					rule.setPath(config.getAt("errorretrypath", i));
					rule.setValue(config.getAt("errorretryvalue", i));
					if (config.count("errormaxreqretries") > i) {
						rule.setMaxRetries(ConfigUtil.toInt(config.getAt("errormaxreqretries", i),-1));
					}
					if (config.count("errorretrywaittime") > i) {
						rule.setWaitTime(ConfigUtil.toInt(config.getAt("errorretrywaittime", i),-1));
					}
					rule.setMatchMode(retryMatch);
					errorRetryRules.add(rule);
				}
			}

			if (!ConfigUtil.isNullOrEmpty(config.get("errormessageencoding"))) {
				errorEncoding = config.get("errormessageencoding");
			}
		}
	}

	// 	headers
	private void applyHeaders(ConfigSource config) throws ConfigException
	{
		String header;
		String value;
		int iheader;
		// Writes into the connector's own table, so configured headers merge with any added by
		// addHeader and replace ones of the same name.
		Hashtable headers = this.headers;

		if (config.count("header:name") > ZERO){
			int headerCount = config.count("header:name");
			int valueCount = config.count("header:value");

			// Names and values are paired by index, so unequal counts are rejected before anything
			// is added.
			if (headerCount != valueCount) {
				throw new EngineRuntimeException("Mismatch between header:name and header:value parameters");
			}

			for (iheader=ZERO; iheader<headerCount; iheader++)
			{
				header = config.getAt("header:name", iheader);
				value = config.getAt("header:value", iheader);

				headers.put(header, value);
			}
		}

	}

	// 	proxy
	private void applyProxy(ConfigSource config) throws ConfigException
	{
		// A proxy is used only when proxy_server is set and proxy_auto is not "true" in any case;
		// the first block reads the settings and the second applies them.
		String proxyAutoVal = null;
		String proxyServer = "";
		String proxyAuto = "false";
		int proxyPort = -ONE;
		String proxyUser = null;
		String proxyPassword = null;
		String proxyAuthScheme = null;
		String proxyAuthToken = null;
		String proxySSLType = "auto";
		String proxyExceptions = null;

		proxyServer = config.get("proxy_server");


		proxyAutoVal = config.get("proxy_auto");
		if (ConfigUtil.isNullOrEmpty(proxyAutoVal))
			proxyAuto = "false";
		else
			proxyAuto = proxyAutoVal.toLowerCase();

		if (ConfigUtil.isNullOrEmpty(proxyServer) || proxyAuto.equals("true"))
		{
			proxyServer = "";
		}
		else
		{
			// An unparsable or missing port becomes 0.
			proxyPort = ConfigUtil.toInt(config.get("proxy_port"), ZERO);

			proxyUser = config.get("proxy_user");
			proxyPassword = config.get("proxy_password");
			proxyAuthToken = config.get("proxy_authtoken");
			proxyAuthScheme = config.get("proxy_authscheme");

			proxyExceptions = config.get("proxy_exceptions");

			String sslT = config.get("proxy_ssltype");
			if (sslT != null) proxySSLType = sslT;
		}

		// Handle proxy directly
		if (ConfigUtil.isNullOrEmpty(proxyServer) || proxyAuto.equals("true"))
		{
			proxyServer = "";
		}
		else
		{
			// The remaining proxy settings are applied only after the server is set; unknown
			// scheme or SSL type names leave the client's values unchanged.
			httpClient.setProxy(proxyServer, proxyPort);

			if (!ConfigUtil.isNullOrEmpty(proxyAuthScheme))
			{
				if (proxyAuthScheme.equalsIgnoreCase("basic")) {
					httpClient.setProxyAuthScheme(ZERO);
				} else if (proxyAuthScheme.equalsIgnoreCase("digest")) {
					httpClient.setProxyAuthScheme(ONE);
				} else if (proxyAuthScheme.equalsIgnoreCase("proprietary")) {
					httpClient.setProxyAuthScheme(TWO);
				} else if (proxyAuthScheme.equalsIgnoreCase("none")) {
					httpClient.setProxyAuthScheme(THREE);
				} else if (proxyAuthScheme.equalsIgnoreCase("ntlm")){
					httpClient.setProxyAuthScheme(FOUR);
				} else if (proxyAuthScheme.equalsIgnoreCase("negotiate")){
					httpClient.setProxyAuthScheme(FIVE);
				}
			}

			if (!ConfigUtil.isNullOrEmpty(proxyUser)) {
				httpClient.setProxyUser(proxyUser);
			}
			if (!ConfigUtil.isNullOrEmpty(proxyPassword)) {
				httpClient.setProxyPassword(proxyPassword);
			}

			if (!ConfigUtil.isNullOrEmpty(proxyAuthToken)) {
				httpClient.config("ProxyAuthorization=" + proxyAuthToken);
			}

			if (proxySSLType.equalsIgnoreCase("auto")) {
				httpClient.setProxySslType(ZERO);
			} else if (proxySSLType.equalsIgnoreCase("always")) {
				httpClient.setProxySslType(ONE);
			} else if (proxySSLType.equalsIgnoreCase("never")) {
				httpClient.setProxySslType(TWO);
			} else if (proxySSLType.equalsIgnoreCase("tunnel")) {
				httpClient.setProxySslType(THREE);
			}
			if (!ConfigUtil.isNullOrEmpty(proxyExceptions)) {
				httpClient.config("ProxyExceptionsList="+proxyExceptions);
			}
		}
	}

	// 	firewall
	private void applyFirewall(ConfigSource config) throws ConfigException
	{
		// Nothing changes unless firewall_server is set.
		String fwServer = "";
		int fwPort = ZERO;
		String fwUser ="";
		String fwPassword ="";
		String fwType="";

		fwServer = config.get("firewall_server");

		if (!ConfigUtil.isNullOrEmpty(fwServer))
		{
			fwPort = ConfigUtil.toInt(config.get("firewall_port"), ZERO);
			fwUser = config.get("firewall_user");
			fwPassword = config.get("firewall_password");
			fwType = ConfigUtil.defaultIfNull(config.get("firewall_type"),"");

			// Reset the firewall properties
			httpClient.resetFirewall();
			// Now set them to the new values
			httpClient.setFirewallHost(fwServer);
			httpClient.setFirewallPort(fwPort);

			// The password is sent only together with a user.
			if (!ConfigUtil.isNullOrEmpty(fwUser))
			{
				httpClient.setFirewallUser(fwUser);
				httpClient.setFirewallPassword(fwPassword);
			}

			// An unknown type, including the empty default, leaves the type as the reset left it.
			if (fwType.equalsIgnoreCase("none")) {
				httpClient.setFirewallType(ZERO);
			} else if (fwType.equalsIgnoreCase("tunnel")) {
				httpClient.setFirewallType(ONE);
			} else if (fwType.equalsIgnoreCase("socks4")) {
				httpClient.setFirewallType(TWO);
			} else if (fwType.equalsIgnoreCase("socks5")) {
				httpClient.setFirewallType(THREE);
			}
		}

	}

	// 	charset, test files and SSL settings
	private void applyOptions(ConfigSource config) throws ConfigException
	{

		// A missing charset keeps the current value, which is utf-8 unless changed.
		String cs = config.get("charset");
		if (!ConfigUtil.isNullOrEmpty(cs)) charset = cs;

		// formatForLog copies this list, so it must not stay null.
		if (sensitiveParams == null) sensitiveParams = new ArrayList<String>();

		// testfile setting for replaying tests
		testFile = config.get("__httptestfile");
		// The same file keeps the shared position, so successive connectors replaying one file
		// receive successive recorded responses.
		if (!ConfigUtil.isNullOrEmpty(testFile))
		{
			// If the test file is different than the last file used
			// then reset the next data count.
			if (!testFile.equals(lastTestFile)) {
				resetNextDataCount();
			}
			lastTestFile = testFile;
		}

		// Keeps the current value when the setting is absent.
		testFileIsBytes = ConfigUtil.toBoolean(config.get("__httpTestFileIsByteData"), testFileIsBytes);

		// generate testfile for creating tests
		genTestFile = config.get("__genhttptestfile");
		genTestParams = config.get("__genhttptestfileparams");

		sslCertPath = config.get("sslcert");
		// The value is tried as a certificate file, then as encoded certificate data, and is also
		// passed as trusted CA data. Failures are only logged at level 4 and never thrown.
		if (!ConfigUtil.isNullOrEmpty(sslCertPath))
		{
			boolean certLoaded = false;
			String certFile = sslCertPath;

			if (ConfigUtil.fileExists(certFile)) {
				try {
					httpClient.setServerCertFile(certFile);
					certLoaded = true;
				} catch (Exception e) {
					if (!ConfigUtil.isNullOrEmpty(logFile))
						LogWriter.forFile(logFile).write(4,"SSLServerCert File: " + ConfigUtil.errorMessage(e));
				}
			}
			// Fall back to the encoded certificate when no file was loaded
			if (!certLoaded) {
				try {
					httpClient.setServerCert(9, ConfigUtil.certificateData(sslCertPath, false), "", "*");
				} catch (Exception ex) {
					if (!ConfigUtil.isNullOrEmpty(logFile))
						LogWriter.forFile(logFile).write(4,"SSLServerCert Encoded: " + ConfigUtil.errorMessage(ex));
				}
			}

			try {
				httpClient.config("SSLServerCACerts=" + ConfigUtil.certificateData(sslCertPath, false));
			} catch (Exception e) {
				if (!ConfigUtil.isNullOrEmpty(logFile))
					LogWriter.forFile(logFile).write(4,"SSLServerCACert: " + ConfigUtil.errorMessage(e));
			}
		}
		if (!ConfigUtil.isNullOrEmpty(config.get("localhost"))) {
			httpClient.setLocalHost(config.get("localhost"));
		}

		// SSL Client Certificate Setup
		if (!ConfigUtil.isNullOrEmpty(config.get("SSLClientCert"))) {
			// An invalid store type name maps to -1 and throws before any certificate is set.
			int certType = ConfigUtil.certStoreType(config.get("SSLClientCertType"));
			String certFile = config.get("SSLClientCert");
			String certPassword = ConfigUtil.isNullOrEmpty(config.get("SSLClientCertPassword")) ? "" : config.get("SSLClientCertPassword");
			String certSubject = ConfigUtil.isNullOrEmpty(config.get("SSLClientCertSubject")) ? "*" : config.get("SSLClientCertSubject");
			if (certType == -1) {
				throw new EngineRuntimeException("The SSLClientCertType value '"+ config.get("SSLClientCertType")+"' is invalid.");
			}
			httpClient.setClientCert(certType, certFile, certPassword, certSubject);
		}
	}

	/**
	 * Runs before the configurable options in applyAll, so they can override these values; for
	 * example the timeout of 60 is replaced by any timeout value.
	 */
	private void applyDefaults(ConfigSource config) throws ConfigException 
	{
		// Global settings
		httpClient.setRequestTimeout(0L);
		httpClient.config("SynchronizeEvents=false");
		httpClient.config("OutBufferSize=0x10100");
		httpClient.config("InBufferSize=0x10100");
		httpClient.config("SSLIncludeCertChain=True");

		if (ConfigUtil.isNullOrEmpty(config.get("useragent")))
		{
			httpClient.config("UserAgent=" + USER_AGENT);
		}
		else// Respect the user-agent property that is sent
		{
			httpClient.config("UserAgent=" + config.get("useragent"));
		}
		httpClient.config("HTTPVersion=1.1");
		httpClient.setUseCompression(true);
		httpClient.setFollowRedirects(ONE);
		httpClient.setTimeout(60);

		httpClient.config("AllowNTLMFallback=True");
	}

	/**
	 * Applies all settings from the configuration to a new connection.
	 */
	private void applyAll(ConfigSource config) throws ConfigException
	{
		// set log settings
		applyLogging(config);

		// Set the client defaults after logging and before the configurable options
		applyDefaults(config);

		// Set the base url
		applyUrl(config);

		// Set the authentication values
		applyAuth(config);

		// Load the request cookies
		int cookieNameCount = config.count("cookiename");
		// Names and values are paired by index, and the loop runs to the larger of the two counts.
		int cookieValueCount = config.count("cookievalue");
		int count = cookieNameCount < cookieValueCount ? cookieValueCount : cookieNameCount;
		for (int i = ZERO; i < count; i++) {
			cookies.put(config.getAt("cookiename", i), config.getAt("cookievalue", i));
		}

		// Load the request headers
		applyHeaders(config);

		// A missing or unparsable timeout falls back to 60.
		httpClient.setTimeout(ConfigUtil.toInt(config.get("timeout"), 60));

		// configure proxy settings
		applyProxy(config);

		// configure firewall settings
		applyFirewall(config);

		// Internal config and other client settings
		applyInternalConfig(config);

		// Configure error handling
		applyRetry(config);

		// Miscellaneous configurable options
		applyOptions(config);

	}

	private void applyReuse(ConfigSource config) throws ConfigException
	{
		// Logging comes first so later steps see the configured log file and verbosity.
		applyLogging(config);
		applyUrl(config);

		// Reload the request headers
		applyHeaders(config);

		// Configure error handling
		applyRetry(config);

		applyOptions(config);
	}

	public void cancel()
	{
		// On a pooled client this stops whatever request any sharing connector is running.
		httpClient.interrupt();
	}

	/**
	 * Rebuilds a pooled client when the connector's url points elsewhere than the client's last
	 * url, e.g. a url on one host after the client last called another host. Both urls must be set
	 * and the client's url must be absolute.
	 */
	private void reconnectIfNeeded() throws ConfigException
	{
		Object connectedObj = connected;
		if (
				((Boolean)connectedObj).booleanValue() && // is this a pooled connection
				this.config != null && //does the httpconnector have config information
				!(ConfigUtil.isNullOrEmpty(this.url)) && //does the httpconnector have a url to use
				!(ConfigUtil.isNullOrEmpty(httpClient.getUrl())) && //does the httpClient have a url.
				!(httpClient.getUrl().startsWith("/")))//is there a fully formed url
		{
			boolean urlsSame = false;
			try
			{
				// Only the base parts of the two urls are compared; if either cannot be parsed,
				// the whole strings are compared instead.
				String urlScheme = ConfigUtil.urlBase(this.url);
				String requestUrlScheme = ConfigUtil.urlBase(httpClient.getUrl());

				urlsSame = ConfigUtil.textEquals(urlScheme, requestUrlScheme);

			} catch (Exception e) {
				//The url specified was not able to be parsed as a URI.
				urlsSame = this.url.equals(httpClient.getUrl());
			}

			//If the url is the same then there is not a need to reconnect
			if (urlsSame == false) {
				//Release the current connection and re-apply the configuration to a new connection.
				String savedUrl = this.url;
				// applyAll rereads url, charset and the hide flags from the stored configuration,
				// so the caller's current values are saved and restored.
				String savedCharset = this.charset;
				boolean savedHideRequestLog = this.hideRequestLog;
				boolean savedHideResponseLog = this.hideResponseLog;

				//Disable the client.
				httpClient.setActive(false);
				httpClient.interrupt();
				httpClient.disconnect();
				httpClient.clearCookies();
				httpClient.config("KeepAlive=True");
				applyAll(this.config);

				this.url = savedUrl;
				if (!(ConfigUtil.isNullOrEmpty(savedCharset)))
				{
					this.charset = savedCharset;
				}
				this.hideRequestLog = savedHideRequestLog;
				this.hideResponseLog = savedHideResponseLog;
			}
		}
	}

	/**
	 * With a test file the replay path runs without the lock and without touching the network.
	 */
	private void execute(String method) throws ConfigException
	{
		if (!ConfigUtil.isNullOrEmpty(testFile)) {
			replayTestFile(method);
		}
		else {
			// Synchronize on the httpClient, access to the client and event listener is protected.
			synchronized (httpClient)
			{
				// Earlier response text, cookies and headers are dropped so getters cannot mix two
				// responses; responseBytes is replaced only when the request succeeds.
				responseText = null;
				responseCookies = new Hashtable();
				responseHeaders = new Hashtable();

				// Must run before setUrl, because it compares against the url the client used
				// last.
				reconnectIfNeeded();
				httpClient.setUrl(this.url);
				if (!ConfigUtil.isNullOrEmpty(cookieDomain)) {
					httpClient.setCookieDomain(cookieDomain);
				}
				// The same stream is handed over on every execute while it stays set.
				if (inputStream != null){
					httpClient.setInputStream(inputStream);
				}
				if (followRedirects != -ONE){
					httpClient.setFollowRedirects(followRedirects);
				}
				if (!ConfigUtil.isNullOrEmpty(acceptValue)) {
					httpClient.setAccept(acceptValue);
				}
				if (!ConfigUtil.isNullOrEmpty(httpVersion)) {
					httpClient.setHttpVersion(httpVersion);
				}
				if (!ConfigUtil.isNullOrEmpty(referer)) {
					httpClient.setReferer(referer);
				}
				if (!ConfigUtil.isNullOrEmpty(authToken)) {
					httpClient.setAuthorization(authToken);
				}
				if (!ConfigUtil.isNullOrEmpty(contentType)) {
					httpClient.setContentType(contentType);
				}

				// The client's cookies are cleared only when this connector has its own; with
				// none, cookies the client stored from earlier responses are still sent.
				Enumeration enumer = cookies.keys();

				// Clear cookies in the HTTP client before setting the new values, but only if there are some cookies.
				if (cookies.size() > ZERO) {
					httpClient.clearCookies();
				}

				while (enumer.hasMoreElements())
				{
					String name = (String)enumer.nextElement();
					httpClient.addCookie(name,cookies.get(name));
				}

				// A querystring post becomes a GET with the form appended, e.g. a url ending
				// "/api" with a=1 becomes ".../api?a=1"; the "post" body branch below is then
				// skipped.
				if (method.equalsIgnoreCase("post")) {
					String pMode = this.postMode;
					if (!ConfigUtil.isNullOrEmpty(pMode) && pMode.equalsIgnoreCase("querystring")) {
						//Move the formparams to querystring.
						method = "get";
						httpClient.setUrl(this.url + "?" + encodeForm(formParams));
					}
				}

				// Assign request this.headers
				if (headers != null && headers.size() > ZERO)
				{
					// Each entry becomes "name: value" plus CRLF, with an empty value written as
					// two double quotes, e.g. X-A=1 gives "X-A: 1". The last CRLF is cut off
					// because the client joins the headers itself.
					StringBuffer sb = new StringBuffer();
					enumer = headers.keys();
					while (enumer.hasMoreElements())
					{
						String name = (String)enumer.nextElement();
						String value = (String)headers.get(name);
						sb.append(name).append(": ");
						if (ConfigUtil.isNullOrEmpty(value))
						{
							sb.append("\"\"");
						}
						else
						{
							sb.append(value);
						}

						sb.append("\r\n");
					}

					// Strip the last crlf
					String requestHeader;
					requestHeader = sb.toString().substring(ZERO, sb.length() - TWO);
					httpClient.setOtherHeaders(requestHeader);
				}
				else
				{
					// Clears headers a pooled client still holds from an earlier request.
					httpClient.setOtherHeaders("");
				}

				// Generate the body data
				byte[] bodyBytes = this.bodyBytes;
				if (bodyBytes == null)
					bodyBytes = ConfigUtil.encode(bodyText, charset);
				if (method.equalsIgnoreCase("patch")) {
					httpClient.setHttpMethod("PATCH");
					httpClient.setPostData(bodyBytes);
				} else if (method.equalsIgnoreCase("put")) {
					httpClient.setHttpMethod("PUT");
					httpClient.setPostData(bodyBytes);
				} else if (method.equalsIgnoreCase("post")) {

					String pMode = this.postMode;
					if (pMode.equalsIgnoreCase("querystring"))
					{
						httpClient.setUrl(this.url+"?" + encodeForm(formParams));
						httpClient.setHttpMethod("GET");
					}
					else if (pMode.equalsIgnoreCase("multipartformdata"))
					{
						// Body is boundaryEnd, each form field, then "--". With boundary B and
						// field a=1: "--B", CRLF, the disposition line for a, a blank line, "1",
						// CRLF, then "--B--".
						byte[] buffer;
						int size;
						byte[] temp;

						// Generate the boundary if not already done
						if (ConfigUtil.isNullOrEmpty(boundary)) generateBoundary();

						httpClient.setHttpMethod("POST");

						httpClient.setContentType("multipart/form-data; boundary=\"" + boundary + "\"");

						// Write the boundary into the post body
						size = ZERO;
						// Produces a copy of boundaryEnd that later steps grow.
						buffer = copyOf(new byte[0], boundaryEnd.length);
						copyInto(boundaryEnd, buffer, size);

						// Write the form parameters to the post body
						if (formParams != null && formParams.size() > ZERO)
						{
							temp = ConfigUtil.encode(buildMultipart(formParams), charset);
							size = buffer.length;
							buffer = copyOf(buffer, buffer.length + temp.length);
							copyInto(temp, buffer, size);
						}

						// Write the terminating boundary to the body
						size = buffer.length;
						buffer = copyOf(buffer, buffer.length + TWO);
						temp= new byte[TWO];
						temp[ZERO] = (byte)'-';
						temp[ONE] = (byte)'-';
						copyInto(temp, buffer, size);

						// Finish the body
						size = buffer.length;
						httpClient.setPostData(buffer);
					}
					else
					{
						// Posting form parameters
						httpClient.setHttpMethod("POST");
						// Without explicit body bytes the form parameters are url-encoded; the
						// form content type is set only when the client has none, so one set
						// earlier stays.
						if (bodyBytes == null || bodyBytes.length == ZERO) {
							bodyBytes = ConfigUtil.encode(encodeForm(formParams), charset);
						}

						if (ConfigUtil.isNullOrEmpty(httpClient.getContentType())) {
							httpClient.setContentType("application/x-www-form-urlencoded");
						}
						httpClient.setPostData(bodyBytes);
					}
				} else if (method.equalsIgnoreCase("get")) {
					// Content encoding is applied only for GET; a GET also carries any body bytes
					// that are set.
					httpClient.setContentEncoding(contentEncoding);
					httpClient.setHttpMethod("GET");

					httpClient.setPostData(bodyBytes);
				} else if (method.equalsIgnoreCase("delete")) {
					httpClient.setHttpMethod("DELETE");
					httpClient.setPostData(bodyBytes);
				} else if (method.equalsIgnoreCase("upload")) {
					// Same layout as the multipart post, with the file parts from uploadBytes
					// placed after the form fields and before the closing "--".
					byte[] temp;
					byte[] buffer;
					int size;

					// Generate the boundary if not already done
					if (ConfigUtil.isNullOrEmpty(boundary)) generateBoundary();

					httpClient.setHttpMethod("POST");
					httpClient.setContentType("multipart/form-data; boundary=\"" + boundary + "\"");

					// Write the boundary into the post body
					size = ZERO;
					buffer = copyOf(new byte[0], boundaryEnd.length);
					copyInto(boundaryEnd, buffer, size);

					// Write the form parameters to the post body
					if (formParams != null && formParams.size() > ZERO) {
						temp = ConfigUtil.encode(buildMultipart(formParams), charset);
						size = buffer.length;
						buffer = copyOf(buffer,buffer.length + temp.length);
						copyInto(temp, buffer, size);
					}

					// Write the preamble to the body
					if (uploadBytes != null && uploadBytes.length > ZERO) {
						size = buffer.length;
						buffer = copyOf(buffer,buffer.length + uploadBytes.length);
						copyInto(uploadBytes,buffer, size);
					}

					// Write the terminating boundary to the body
					size = buffer.length;
					buffer = copyOf(buffer, buffer.length + TWO);
					temp = new byte[TWO];
					temp[ZERO] = (byte)'-';
					temp[ONE] = (byte)'-';
					copyInto(temp, buffer, size);

					// Finish the body
					size = buffer.length;
					httpClient.setPostData(buffer);
				}

				boolean requestFailed = false;
				httpClient.getUrl();

				try {
					// Zero unless setTimeoutMillis or setTimeoutSeconds changed it.
					httpClient.setRequestTimeout(timeout);

					// The url is redacted against sensitiveParams before it is logged.
					if (!ConfigUtil.isNullOrEmpty(logFile)) {
						String cleanLogURL = redactForLog(httpClient.getUrl());
						if (!ConfigUtil.isNullOrEmpty(connectionId)) {
							LogWriter.forFile(logFile).writeFormat(TWO,"[Connection: {0}]\t[Request] {1} {2}",
									new String[]{this.connectionId,method.toUpperCase(),cleanLogURL});
						}
						else {
							LogWriter.forFile(logFile).writeFormat(TWO,"[Request] {0} {1}",new String[]{
									method.toUpperCase(),cleanLogURL});
						}
					}
					// Only GET, HEAD and PUT have their own calls; every other method, including
					// POST, PATCH, DELETE and upload, goes through doPost with the method set
					// above.
					if (method.equalsIgnoreCase("get")) {
						httpClient.doGet(httpClient.getUrl());
					} else if (method.equalsIgnoreCase("head")) {
						httpClient.doHead(httpClient.getUrl());
					} else if (method.equalsIgnoreCase("put")) {
						httpClient.doPut(httpClient.getUrl());
					} else {
						httpClient.doPost(httpClient.getUrl());
					}

					// Get the returned body into our responseBytes buffer
					responseBytes = httpClient.getResponseBody();
					parseResponseHeaders();
				} catch (Exception e) {

					// handleError always throws, so the finally block logs and then the exception
					// propagates.
					String errText = ConfigUtil.errorMessage(e);
					requestFailed = true;
					handleError(errText, true, e);
				}finally {
					// Runs on success and failure, so a failed request is still logged and
					// recorded.
					if (!ConfigUtil.isNullOrEmpty(logFile)) {
						if (!ConfigUtil.isNullOrEmpty(connectionId)) {
							LogWriter.forFile(logFile).writeFormat(TWO,
									"[Connection: {0}]\t[Response] {1}, {2} Bytes Transferred",
									new String[]{this.connectionId,httpClient.getStatusLine(),httpClient.config("BytesTransferred")});
						}
						else {
							LogWriter.forFile(logFile).writeFormat(TWO,
									"[Response] {0}, {1} Bytes Transferred",
									new String[]{httpClient.getStatusLine(),httpClient.config("BytesTransferred")});
						}

						// Level 3 or higher dumps headers and bodies; the password is masked one
						// star per character, e.g. "abc" becomes "***".
						if (logLevel >= THREE)
						{
							StringBuilder sb = new StringBuilder();
							if (!ConfigUtil.isNullOrEmpty(connectionId))
								sb.append("[Connection: ").append(connectionId).append("]\t");

							sb.append("[Request]\r\n");
							sb.append("[HTTP Headers]\r\n");

							sb.append("HTTP Auth Scheme: ").append(httpClient.getAuthScheme());
							sb.append("\r\nUser: ").append(httpClient.getUser());
							sb.append("\r\nPassword: ").append(httpClient.getPassword().replaceAll(".", "*")).append("\r\n");
							// Code FOUR is the code applyAuth sets for ntlm and FIVE the code it
							// sets for negotiate or kerberos.
							if (httpClient.getAuthScheme() == FOUR && ConfigUtil.isNullOrEmpty(httpClient.getUser()) && ConfigUtil.isNullOrEmpty(httpClient.getPassword()))
							{
								sb.append("NTLM: User and password were not specified, using credentials from the credential cache.").append("\r\n");
								if (statusCode == 401)
									sb.append("NTLM: The server requested authentication but credentials were not specified and none were found in credential cache.").append("\r\n");
							}

							if(httpClient.getAuthScheme() == FIVE)
							{
								sb.append("\r\nKerberos: ").append(httpClient.config("KerberosLog")).append("\r\n");
							}

							sb.append(redactForLog(httpClient.config("SentHeaders")));

							byte[] sentData = httpClient.getSentData();
							if (sentData != null)
							{
								// With hideRequestLog the sent body is replaced by a notice; the
								// headers are still written after redaction.
								if (hideRequestLog) {
									sb.append("Request may contain sensitive data and has been redacted.");
								}
								else {
									sb.append(verboseBody?formatForLog(ConfigUtil.bytesToString(sentData),true):ConfigUtil.bytesToString(sentData));
								}
							}

							sb.append("\r\n");

							LogWriter.forFile(logFile).write(THREE,sb.toString());

							sb.setLength(ZERO);

							if (!ConfigUtil.isNullOrEmpty(connectionId))
								sb.append("[Connection: " + connectionId + "]\t");

							sb.append("[Response]\r\n");
							sb.append("[HTTP Headers]\r\n");
							sb.append(httpClient.getStatusLine()).append("\r\n");
							sb.append(httpClient.getResponseHeaders());
							// With hideResponseLog only the status line and headers are written.
							if (!hideResponseLog) {
								byte[] responseData = httpClient.getResponseBody();
								if (responseData != null)
								{
									sb.append(redactForLog(ConfigUtil.bytesToString(responseData)));
								}
							}

							LogWriter.forFile(logFile).write(THREE, sb.toString());
						}
					}

					// To support the writeTestFile functionality write the response to the file if required
					if (!ConfigUtil.isNullOrEmpty(genTestFile)) {
						writeTestFile(httpClient, method);
					}

					// Drop the connection after a failed request when requested
					if (requestFailed && closeAfterRequest) {
						httpClient.disconnect();
					}
				}
			}

		}
	}

	/**
	 * Every path ends in a throw. HttpStatusException is raised for the listed status codes,
	 * connection error texts and socket error codes, or codes in retryStatusCodes, all only while
	 * throwOnError is true, and for failure markers in any case. Everything else becomes
	 * EngineRuntimeException. For example, status 503 with no extracted text gives
	 * HttpStatusException("503", "Service Unavailable").
	 */
	private void handleError(String errText, boolean hasResponse, Exception rawException) throws ConfigException
	{
		// Get the error text from the response body
		if (hasResponse)
		{
			// Replay passes false so the recorded response text set earlier is kept.
			responseText = ConfigUtil.decode(httpClient.getResponseBody(), charset);
		}

		// errorEncoding, when set, replaces the Content-Type as the format hint for the extractor.
		String cType = !ConfigUtil.isNullOrEmpty(errorEncoding) ? errorEncoding : getResponseContentType();

		// A status of zero, meaning no status event arrived, is reported to the extractor as 500.
		String formattedStatusCode = statusCode > ZERO ? statusCode + "" : "500";
		String content = ErrorMessageExtractor.extract(responseText, cType, formattedStatusCode, "", errorMessagePaths, errorCodePaths, errorRetryRules);

		if (this.throwOnError)
		{
			// if there is no content then use the raw error text.
			if (statusCode == 429) { // Too Many Requests
				// Extracted text is preferred; otherwise the raw error text or a fixed phrase is
				// used.
				throw new HttpStatusException("429", !ConfigUtil.isNullOrEmpty(content) ? content : errText);
			}
			else if (statusCode == 502) { // Bad Gateway
				throw new HttpStatusException("502", !ConfigUtil.isNullOrEmpty(content) ? content : "Bad Gateway");
			}
			else if (statusCode == 503) { // Service Unavailable
				throw new HttpStatusException("503", !ConfigUtil.isNullOrEmpty(content) ? content : "Service Unavailable");
			}
			else if (statusCode == 504) { // Gateway Timeout
				throw new HttpStatusException("504", !ConfigUtil.isNullOrEmpty(content) ? content : "Gateway Timeout");
			}
			else if (statusCode == 524) {
				throw new HttpStatusException("524", !ConfigUtil.isNullOrEmpty(content) ? content : "A Timeout Occurred");
			}
			else if (errText.equals("Action impossible while not connected.") && statusMessage.equals("Could not establish connection.") && statusCode == 32000) {
				throw new HttpStatusException(statusCode + "", !ConfigUtil.isNullOrEmpty(content) ? content : statusMessage);
			}
			else if (errText.startsWith("System error: Connection timed out")) {
				throw new HttpStatusException(statusCode + "", !ConfigUtil.isNullOrEmpty(content) ? content : statusMessage);
			}
			else if (errText.startsWith("System error: Connection reset")) {
				throw new HttpStatusException(statusCode + "", !ConfigUtil.isNullOrEmpty(content) ? content : statusMessage);
			}

			if (rawException != null && rawException instanceof NativeSocketException) {
				NativeSocketException rawSocketException = (NativeSocketException)rawException;
				if (rawSocketException.getErrorCode() == 10035 ||
						rawSocketException.getErrorCode() == 10052 ||
						rawSocketException.getErrorCode() == 10054 ||
						rawSocketException.getErrorCode() == 10060 ||
						rawSocketException.getErrorCode() == 32000) {
					String message = content;
					if (ConfigUtil.isNullOrEmpty(message)) {
						// Message order: extracted content, then the status message unless it is
						// "OK", then the exception's own message.
						if (!ConfigUtil.textEquals(statusMessage,"OK")) {
							message = statusMessage;
						}
					}

					if (ConfigUtil.isNullOrEmpty(message)) {
						message = ConfigUtil.errorMessage(rawException);
					}

					throw new HttpStatusException(statusCode + "",message);
				}
			}

			// For example, with retrystatuscodes "500" and a 500 response, this throws
			// HttpStatusException("500", ...).
			for (int code : this.retryStatusCodes) {
				if (code == statusCode) {
					throw new HttpStatusException(statusCode + "", !ConfigUtil.isNullOrEmpty(content) ? content : statusMessage);
				}
			}

		}

		// Checked even when throwOnError is false; an empty marker matches any error text, because
		// every string contains "".
		for (String marker : this.failureMarkers) {
			if (errText.contains(marker)) {
				throw new HttpStatusException(statusCode + "", !ConfigUtil.isNullOrEmpty(content) ? content : errText);
			}
		}

		throw new EngineRuntimeException(!ConfigUtil.isNullOrEmpty(content) ? content : errText);
	}

	/**
	 * Lines without ": " are skipped and Set-Cookie lines are left to the cookie events. Names are
	 * lowercased and repeats joined, e.g. "Vary: A" and "Vary: B" give "vary" = "A,B".
	 */
	private void parseResponseHeaders()
	{
		if (responseHeaders.size() == ZERO && !ConfigUtil.isNullOrEmpty(httpClient.getResponseHeaders())) {
			String[] headers = ConfigUtil.split(httpClient.getResponseHeaders(), "\r\n");
			for (int i=ZERO; i < headers.length; i++)
			{
				String curItem = headers[i];
				if (curItem.indexOf(": ") > -ONE){
					String value = curItem.substring(curItem.indexOf(": ") + 2);
					String name = curItem.substring(ZERO, curItem.indexOf(": "));

					if (!name.equalsIgnoreCase("Set-Cookie")) {
						if (responseHeaders.containsKey(name.toLowerCase())) {

							value = (String)responseHeaders.get(name.toLowerCase()) + "," + value;
						}
						responseHeaders.put(name.toLowerCase(), value);
					}
				}
			}
		}
	}
	/**
	 * Removes sensitive parameters from text written to the log.
	 */
	private String redactForLog(String log) {
		return formatForLog(log,false);
	}

	/**
	 * The list is copied before being passed on, so redaction cannot change this connector's list;
	 * the flag is passed through unchanged.
	 */
	private String formatForLog(String log,boolean bin) {
		ArrayList<String> originalSensitiveParams = new ArrayList<String>();
		originalSensitiveParams.addAll(this.sensitiveParams);
		String result = ConfigUtil.redactSensitive(originalSensitiveParams, log, this.httpClient.getContentType(), bin);
		return result;
	}

	/**
	 * The current time in milliseconds makes each boundary distinct; once set it is reused until
	 * the instance is discarded.
	 */
	private void generateBoundary() throws EngineRuntimeException {
		// Generate the boundary delimiter
		boundary = "####Contoso.IHttpService." + (new Date().getTime()) + ".Contoso.IHttpService####";
		boundaryEnd = ConfigUtil.encode("--" + boundary, charset);
	}

	/**
	 * Appends one record: a parameter line holding 1-based line ranges, then data sections each
	 * preceded by two line breaks. Existing lines are rewritten so the last entry of the NextData
	 * chain points at the new parameter line.
	 */
	private void writeTestFile(HttpClient client, String method) throws ConfigException
	{
		// Read in the existing file
		String fileContents = "";
		boolean fileExists = new File(genTestFile).exists();

		if (fileExists) {
			fileContents = ConfigUtil.readFile(genTestFile, "utf-8");
		}

		String LINE_BREAK = "\r\n";
		// A new file uses CRLF; an existing file with no line break at all is left untouched and
		// nothing is recorded.
		if (fileContents.indexOf("\r\n") <= -ONE) {
			if (fileContents.indexOf("\n") > -ONE) {
				LINE_BREAK = "\n";
			}
			else if (fileExists)
			{
				// Invalid line break so do no more
				return;
			}
		}

		// Now figure out where to append the file
		String[] existingContents;
		int curIndex = ONE;
		int curNextData = ONE;
		existingContents = new String[ZERO];
		if (fileExists)
		{
			existingContents = ConfigUtil.split(fileContents, LINE_BREAK);
		}

		// Rewrite the contents of the file, updating the "nextData=" as required
		StringBuilder buf = new StringBuilder();

		for (String curLine : existingContents)
		{
			// If the current index is the same as the NextData marker, then we have
			// to append to this list by updating the NextData parameter at the end.
			if (curIndex == curNextData) {
				for (String curParam : ConfigUtil.split(curLine, "|")){
					if (curParam.toLowerCase().startsWith("nextdata=")) {
						curNextData = ConfigUtil.parseInt(curParam.substring(9));
					}
				}
			}

			if (curIndex == curNextData) {
				buf.append(curLine).append(" | NextData=").append(existingContents.length+3).append(LINE_BREAK);
			}
			else {
				buf.append(curLine).append(LINE_BREAK);
			}
			curIndex++;
		}

		// See whether user has specified all, none, or a subset of params for test
		boolean StatusCode = false;
		boolean ResponseHeaders = false;
		boolean ResponseLines = false;
		boolean RequestHeaders = false;
		boolean RequestLines = false;
		boolean ValidateURL = false;
		boolean ValidateHTTPMethod = false;
		boolean CaseInsensitive = false;
		boolean IgnoreOrder = false;
		boolean EncodeRequest = false;
		boolean EncodeResponse = false;

		String[] paramList = new String[ZERO];
		if (!ConfigUtil.isNullOrEmpty(genTestParams)) {
			paramList = ConfigUtil.split(genTestParams.toLowerCase(), ",");
		}

		// If there are no params, then treat it as if they've specified RequestLines and ResponseLines
		if (paramList.length == ZERO) {
			RequestLines = true;
			ResponseLines  = true;
		}

		// Parameters are matched in lowercase; an unknown non-empty name throws before anything is
		// written.
		for (String curParam : paramList) {
			if (curParam.equals("statuscode")){
				StatusCode = true;
			}
			else if (curParam.equals("responseheaders")) {
				ResponseHeaders = true;
			}
			else if (curParam.equals("responselines")) {
				ResponseLines  = true;
			}
			else if (curParam.equals("requestheaders")) {
				RequestHeaders = true;
			}
			else if (curParam.equals("requestlines")) {
				RequestLines = true;
			}
			else if (curParam.equals("validateurl")) {
				ValidateURL = true;
			}
			else if (curParam.equals("validatehttpmethod")) {
				ValidateHTTPMethod = true;
			}
			else if (curParam.equals("ignoreorder")) {
				IgnoreOrder = true;
			}
			else if (curParam.equals("caseinsensitive")) {
				CaseInsensitive = true;
			}
			else if (curParam.equals("encoderequest")) {
				EncodeRequest = true;
			}
			else if (curParam.equals("encoderesponse")) {
				EncodeResponse = true;
			}
			else if (!ConfigUtil.isNullOrEmpty(curParam)) {
				throw new EngineRuntimeException("Unknown GenerateHTTPTestFileParam: "+curParam);
			}

		}

		// Append the new request/response data to the file.
		// buf1 holds the parameter line, buf2 the data sections, each preceded by two line breaks.
		StringBuilder buf1 = new StringBuilder();
		StringBuilder buf2 = new StringBuilder();
		if (fileExists) {
			// After the loop curIndex is length + 1, so adding two makes it the new parameter
			// line, matching the NextData value written above.
			curIndex+=TWO;
		}

		// New line-index values
		int requestLinesCount = ZERO;
		int requestHeadersCount = ZERO;

		// HTTP method
		if (ValidateHTTPMethod) {
			if (buf1.length() > ZERO) {
				buf1.append(" | ");
			}
			buf1.append("ValidateHTTPMethod=").append(method.toUpperCase());
		}

		// With the parameter line at 13 and three header lines, the range is 15,17 and curIndex
		// ends at 17, so the next section starts at 19 after its own two breaks.
		if (RequestHeaders && !hideRequestLog) {
			StringBuilder requestHeaders = new StringBuilder();
			if (!ConfigUtil.isNullOrEmpty(httpClient.getAccept())) {
				requestHeaders.append("Accept: ").append(httpClient.getAccept()).append(LINE_BREAK);
			}
			if (!ConfigUtil.isNullOrEmpty(httpClient.getContentType())) {
				requestHeaders.append("Content-Type: ").append(httpClient.getContentType()).append(LINE_BREAK);
			}
			if (!ConfigUtil.isNullOrEmpty(httpClient.getOtherHeaders())) {
				requestHeaders.append(httpClient.getOtherHeaders());
			}
			if (requestHeaders.length() > ZERO) {
				// Skip the two separating lines
				curIndex = curIndex + TWO;

				// A range is start to start plus line count minus one, so one line gives
				// start,start.
				requestHeadersCount = ConfigUtil.splitLines(requestHeaders.toString().trim(), false, LINE_BREAK, false).length - ONE;
				if (buf1.length() > ZERO) {
					buf1.append(" | ");
				}
				buf1.append("RequestHeaders=").append(curIndex).append(",").append(curIndex + requestHeadersCount);

				// Write the data to the buffer
				buf2.append(LINE_BREAK + LINE_BREAK).append(requestHeaders.toString().trim());

				// Update the current position
				curIndex = curIndex +requestHeadersCount;
			}
		}

		// Body text falls back to bodyText when the bytes decode to nothing; an empty or hidden
		// body is recorded as RequestLines=-1,-1.
		if (RequestLines) {
			String requestBody = null;
			if (EncodeRequest) {
				if (bodyBytes != null) {
					requestBody = ConfigUtil.base64Encode(bodyBytes);
				}
				else {
					requestBody = ConfigUtil.base64EncodeText(bodyText);
				}
			}
			else {
				requestBody = ConfigUtil.decode(bodyBytes, charset);
				if (ConfigUtil.isNullOrEmpty(requestBody)) {
					requestBody = bodyText;
				}
			}
			if (ConfigUtil.defaultIfNull(requestBody,"").trim().length() > ZERO && !hideRequestLog) {
				// Skip the two separating lines
				curIndex = curIndex + TWO;

				requestLinesCount = ConfigUtil.splitLines(ConfigUtil.defaultIfNull(requestBody,""), false, LINE_BREAK, false).length - ONE;
				if (buf1.length() > ZERO) {
					buf1.append(" | ");
				}
				buf1.append("RequestLines=").append(curIndex).append(",").append(curIndex+requestLinesCount);

				// Write the data to the buffer
				buf2.append(LINE_BREAK + LINE_BREAK).append(ConfigUtil.defaultIfNull(requestBody,""));

				// Update the current position
				curIndex = curIndex + requestLinesCount;

				// Identify the format of the request for the ValidateRequest marker
				String validateRequest = "TEXT";
				// A leading "<" marks XML and "{" or "[" marks JSON after trimming; anything else
				// is compared as text on replay.
				if (ConfigUtil.defaultIfNull(requestBody,"").trim().startsWith("<")) {
					validateRequest = "XML";
				}
				else if (ConfigUtil.defaultIfNull(requestBody,"").trim().startsWith("{") || ConfigUtil.defaultIfNull(requestBody,"").trim().startsWith("[")) {
					validateRequest = "JSON";
				}
				if (buf1.length() > ZERO) {
					buf1.append(" | ");
				}
				buf1.append("ValidateRequest=").append(validateRequest);

				// Add the encoding option
				if (EncodeRequest) {
					buf1.append(" | ");
					buf1.append("EncodeRequest");
				}
			}
			else {
				if (buf1.length() > ZERO) {
					buf1.append(" | ");
				}
				buf1.append("RequestLines=-1,-1");
			}
		}

		// Status code
		if (StatusCode) {
			// The second token of the status line, e.g. "HTTP/1.1 404 Not Found" gives 404.
			String[] statusLineParts = ConfigUtil.tokenize(client.getStatusLine(), true, " ");
			if (statusLineParts.length >= TWO) {
				if (buf1.length() > ZERO) {
					buf1.append(" | ");
				}
				buf1.append("StatusCode=").append(statusLineParts[ONE]);
			}
		}

		if (ResponseHeaders && !hideResponseLog) {
			// Skip the two separating lines
			curIndex = curIndex + TWO;

			if (buf1.length() > ZERO) {
				buf1.append(" | ");
			}

			String responseHeaders = client.getResponseHeaders().trim();
			int responseHeadersCount = ConfigUtil.split(responseHeaders, LINE_BREAK).length - ONE;
			buf1.append("ResponseHeaders=").append(curIndex).append(",").append(curIndex+responseHeadersCount);

			// Write the data to the buffer
			buf2.append(LINE_BREAK + LINE_BREAK).append(responseHeaders);

			// Update the current position
			curIndex = curIndex + responseHeadersCount;
		}

		if (ResponseLines && !hideResponseLog) {
			curIndex = curIndex + TWO;

			if (buf1.length() > ZERO) {
				buf1.append(" | ");
			}

			String responseBody = "";
			if (EncodeResponse) {
				responseBody = ConfigUtil.base64Encode(client.getResponseBody());
			}
			else {
				responseBody = ConfigUtil.bytesToString(client.getResponseBody());
			}

			//standardize line_breaks.
			responseBody = ConfigUtil.replace(ConfigUtil.replace(responseBody, "\r\n", "\n"), "\n", "\r\n");
			int responseBodyCount = ConfigUtil.split(responseBody, LINE_BREAK).length - ONE;
			buf1.append("ResponseLines=").append(curIndex).append(",").append(curIndex+responseBodyCount);

			// Add the encoding option
			if (EncodeResponse) {
				buf1.append(" | ");
				buf1.append("EncodeResponse");
			}

			// Write the data to the buffer
			buf2.append(LINE_BREAK + LINE_BREAK).append(responseBody);

			// Update the current position
			curIndex = curIndex + responseBodyCount;
		}

		if (IgnoreOrder) {
			if (buf1.length() > ZERO) {
				buf1.append(" | ");
			}
			buf1.append("IgnoreOrder");
		}

		if (CaseInsensitive) {
			if (buf1.length() > ZERO) {
				buf1.append(" | ");
			}
			buf1.append("CaseInsensitive");
		}

		if (ValidateURL) {
			if (buf1.length() > ZERO) {
				buf1.append(" | ");
			}
			// Pipes in the url become %7C because "|" separates parameters; replay turns them
			// back.
			buf1.append("ValidateURL=").append(ConfigUtil.replace(client.getUrl(), "|", "%7C"));
		}

		// add extra lines between tests
		if (fileExists) {
			buf.append(LINE_BREAK + LINE_BREAK);
		}

		buf.append(buf1.toString()).append(buf2.toString());


		// Write the contents to the file
		ConfigUtil.deleteFile(genTestFile);
		ConfigUtil.writeFile(buf.toString(), genTestFile);



	}

	/**
	 * Replays one recorded exchange: picks the parameter line reached by following nextDataCount
	 * NextData links, checks url, method, headers and body against the recorded data, then sets
	 * the response and status from the file.
	 */
	private void replayTestFile(String method) throws ConfigException
	{
		// The test file holds parameter lines of the form
		//   NextData=<line> | RequestHeaders=<start>,<end> | RequestLines=<start>,<end> |
		//   ResponseHeaders=<start>,<end> | ResponseLines=<start>,<end> | StatusCode=<code> |
		//   ValidateHTTPMethod=<method> | ValidateURL=<url> | ValidateRequest=<type> | ...
		// followed by the data sections the line ranges refer to.

		// Read in the entire file contents
		String fileContents = ConfigUtil.readFile(testFile, "utf-8");
		// Work out the appropriate line-break by looking at line break combinations

		String LINE_BREAK = "\r\n";
		// Byte mode always splits on CRLF. A file with no line breaks gets an empty separator,
		// which skips parameter parsing so nothing is checked and the response is empty.
		if (!testFileIsBytes && fileContents.indexOf("\r\n") <= -ONE) {
			if (fileContents.indexOf("\n") > -ONE) {
				LINE_BREAK = "\n";
			}
			else {
				LINE_BREAK = "";
			}
		}

		String lineBreak = "\n";

		if(testFileIsBytes) {
			lineBreak = "\r\n";
		}

		// and hold the file information
		String requestType = "xml";

		// Variables used to capture the file data
		int requestHeadersStart = -ONE;
		int requestHeadersEnd = -ONE;
		int responseHeadersStart = -ONE;
		int responseHeadersEnd = -ONE;
		int requestLinesStart = -ONE;
		int requestLinesEnd = -ONE;
		int responseLinesStart = -ONE;
		int responseLinesEnd = -ONE;

		boolean encodeRequest = false;
		boolean encodeResponse = false;

		//Used to validate other aspects of the http request
		String validStatusCode = "";
		String validURL = "";
		String validHTTPMethod = "";
		boolean caseSensitive = true;
		boolean ignoreOrder = false;

		// Zero-based array, while ranges in the file are 1-based, so the loops below start at
		// start - 1.
		String[] fileElements = ConfigUtil.splitLines(fileContents, false, LINE_BREAK, false);

		try {

			String[] curRow;

			if (LINE_BREAK.length()>ZERO) {

				// Get the next data row to use
				String curLine = "";

				int curIndex = ZERO;

				int nextDataCount = ZERO;
				while (true) {
					if (curIndex >= fileElements.length) {
						// A NextData value beyond the end of the file throws here.
						throw new EngineRuntimeException("The working line: " + curIndex + " is greater than file lines.");
					}
					curLine = fileElements[curIndex];

					curRow = ConfigUtil.split(curLine, "|");

					// decode escaped pipes
					for(int i=ZERO;i<curRow.length;i++){
						// Pipes escaped as %7C when recording are restored in each parameter.
						curRow[i] = ConfigUtil.replace(curRow[i], "%7C", "|");
					}

					if (HttpConnector.nextDataCount - ZERO > ZERO && nextDataCount != HttpConnector.nextDataCount && curLine.toLowerCase().contains("nextdata=")) {
						// Follow the nextdata link to the next parameter line.
						for (String curItem2 : curRow){
							if (curItem2.toLowerCase().startsWith("nextdata=")) {
								curIndex = ConfigUtil.parseInt(curItem2.substring(9)) - ONE;
								nextDataCount++;
								break;
							}
						}
					} else {
						break;
					}
				}

				if (!(nextDataCount == HttpConnector.nextDataCount && curLine.toLowerCase().contains("nextdata="))) {
					//If the nextDataCount did not increase or was not parsed then reset the control list.
					HttpConnector.resetNextDataCount();
				}
				else {
					HttpConnector.nextDataCount++;
				}

				// A range needs at least one digit before the comma, e.g. "RequestLines=15,17"
				// gives 15 and 17.
				for (int i=ZERO; i < curRow.length; i++) {
					curRow[i] = curRow[i].trim();
					// Get the current row settings
					if (curRow[i].toLowerCase().startsWith("requestheaders=")) {
						curRow[i] = curRow[i].substring(15);
						if (curRow[i].indexOf(",") > ZERO && curRow[i].indexOf(",") < curRow[i].length()) {
							requestHeadersStart = ConfigUtil.parseInt(curRow[i].substring(ZERO, curRow[i].indexOf(",")));
							requestHeadersEnd = ConfigUtil.parseInt(curRow[i].substring(curRow[i].indexOf(",") + 1));
						}
					}
					else if (curRow[i].toLowerCase().startsWith("requestlines=")) {
						curRow[i] = curRow[i].substring(13);
						if (curRow[i].indexOf(",") > ZERO && curRow[i].indexOf(",") < curRow[i].length()) {
							requestLinesStart = ConfigUtil.parseInt(curRow[i].substring(ZERO, curRow[i].indexOf(",")));
							requestLinesEnd = ConfigUtil.parseInt(curRow[i].substring(curRow[i].indexOf(",") + 1));
						}
					}
					else if (curRow[i].toLowerCase().startsWith("responselines=")) {
						curRow[i] = curRow[i].substring(14);
						if (curRow[i].indexOf(",") > ZERO && curRow[i].indexOf(",") < curRow[i].length()) {
							responseLinesStart = ConfigUtil.parseInt(curRow[i].substring(ZERO, curRow[i].indexOf(",")));
							responseLinesEnd = ConfigUtil.parseInt(curRow[i].substring(curRow[i].indexOf(",") + 1));
						}
					}
					else if (curRow[i].toLowerCase().startsWith("responseheaders=")) {
						curRow[i] = curRow[i].substring(16);
						if (curRow[i].indexOf(",") > ZERO && curRow[i].indexOf(",") < curRow[i].length()) {
							responseHeadersStart = ConfigUtil.parseInt(curRow[i].substring(ZERO, curRow[i].indexOf(",")));
							responseHeadersEnd = ConfigUtil.parseInt(curRow[i].substring(curRow[i].indexOf(",") + 1));
						}
					}
					// Get the request type
					else if (curRow[i].toLowerCase().startsWith("validaterequest=")) {
						requestType = curRow[i].substring(16);
					}
					// Check for case sensitivity
					else if (curRow[i].toLowerCase().equals("caseinsensitive")) {
						caseSensitive = false;
					}
					// Check for order
					else if (curRow[i].toLowerCase().equals("ignoreorder")) {
						ignoreOrder = true;
					}
					// Check for request encoding
					else if (curRow[i].toLowerCase().equals("encoderequest")) {
						encodeRequest = true;
					}
					// Check for response encoding
					else if (curRow[i].toLowerCase().equals("encoderesponse")) {
						encodeResponse = true;
					}
					else if (curRow[i].toLowerCase().startsWith("statuscode=")) {
						validStatusCode = curRow[i].substring(11);
					}
					else if (curRow[i].toLowerCase().startsWith("validateurl=")) {
						validURL = curRow[i].substring(12);
					}
					else if (curRow[i].toLowerCase().startsWith("validatehttpmethod=")) {
						validHTTPMethod = curRow[i].substring(19);
					}
				}
			}

			StringBuilder requestData = new StringBuilder();
			StringBuilder responseData = new StringBuilder();

			boolean submittedRequestLines = false;

			// Verify the URL and queryString
			if (!ConfigUtil.isNullOrEmpty(validURL)) {
				Vector submittedQueryString = new Vector();
				Vector expectedQueryString = new Vector();
				String expectedRequest = validURL;
				// The connector's url field is checked, not the url the client was given.
				String submittedRequest = url;

				if (validURL.indexOf('?') > ZERO && validURL.length() > validURL.indexOf('?')) {
					expectedQueryString = ConfigUtil.toVector(ConfigUtil.split(validURL.substring(validURL.indexOf('?') + 1), "&"));
					for(int i=ZERO;i<expectedQueryString.size();i++){
						if(!ConfigUtil.isNullOrEmpty((String)expectedQueryString.get(i))){
							expectedQueryString.set(i, ConfigUtil.urlDecode((String)expectedQueryString.get(i)));
						}else{
							expectedQueryString.remove(i);
						}
					}
					expectedRequest = validURL.substring(ZERO, validURL.indexOf('?'));
				}

				if (url.indexOf('?') > ZERO && url.length() > url.indexOf('?')) {
					submittedQueryString = ConfigUtil.toVector(ConfigUtil.split(url.substring(url.indexOf('?') + 1), "&"));
					for(int i=ZERO;i<submittedQueryString.size();i++){
						if(!ConfigUtil.isNullOrEmpty((String)submittedQueryString.get(i))){
							submittedQueryString.set(i, ConfigUtil.urlDecode((String)submittedQueryString.get(i)));
						}else{
							submittedQueryString.remove(i);
						}
					}
					submittedRequest = url.substring(ZERO, url.indexOf('?'));
				}

				//normalize the request before verifying them.

				if (!ConfigUtil.urlDecode(submittedRequest).equals(ConfigUtil.urlDecode(expectedRequest))) {
					throw new EngineRuntimeException("The submitted url does not match the expected url.\r\n"
							+"Submitted "+url+".\r\n"
							+"Expected "+validURL+".\r\n"
							+"Response Lines: ["+responseLinesStart+", "+responseLinesEnd+"]");
				}

				if(submittedQueryString.size() != expectedQueryString.size()){
					throw new EngineRuntimeException("The number of submitted parameters does not match the expected parameters.\r\n"
							+"Submitted "+url+".\r\n"
							+"Expected "+validURL);
				}

				//Compare tokens seperately to handle out of order
				StringBuilder missingParams = new StringBuilder();
				for(int i =ZERO;i<expectedQueryString.size();i++){
					if(!submittedQueryString.contains(expectedQueryString.get(i))){
						missingParams.append((missingParams.length()>ZERO?"&":"")+(String)expectedQueryString.get(i));
					}
				}

				if(missingParams.length()>ZERO){
					throw new EngineRuntimeException("The submitted parameters do not match the expected parameters.\r\n"
							+"Missing parameters include "+missingParams.toString()+".");
				}
			}

			// The method is compared without regard to case.
			if (!ConfigUtil.isNullOrEmpty(validHTTPMethod) && !validHTTPMethod.equalsIgnoreCase(method)) {
				throw new EngineRuntimeException("The submitted method does not match the expected method. Submitted "+method+". Expected "+validHTTPMethod+".");
			}

			// Perform request validation if required
			if (requestHeadersEnd > -ONE || requestHeadersStart > -ONE) {
				// Check the request headers are specified
				if (requestHeadersEnd <= requestHeadersStart - ONE || requestHeadersStart - ONE <= -ONE || requestHeadersEnd > fileElements.length) {
					throw new EngineRuntimeException("There is a problem with the test. Please make sure the RequestHeaders are set properly.");
				}

				// Every header in the file must be present in the request with the same value;
				// extra request headers are not checked.
				Hashtable headersInsen = new Hashtable();

				if (!ConfigUtil.isNullOrEmpty(authToken))
					headersInsen.put("Authorization", authToken);
				if (!ConfigUtil.isNullOrEmpty(contentType))
					headersInsen.put("Content-Type", contentType);

				Enumeration enumer = headers.keys();
				while (enumer.hasMoreElements()) {
					String name = (String)enumer.nextElement();
					headersInsen.put(name, (String)headers.get(name));
				}

				// Check each defined header to make sure it is in the request
				String curLine;
				for (int i=requestHeadersStart - ONE; i<requestHeadersEnd;i++)
				{
					// Each line is split at its first colon with the value trimmed; names must
					// match exactly, including case.
					curLine = fileElements[i];
					String curItem = curLine.substring(ZERO, curLine.indexOf(":"));
					String curItem2 = curLine.substring(curLine.indexOf(":") + ONE).trim();

					if (!headersInsen.containsKey(curItem)) {
						throw new EngineRuntimeException("The request header was not found in the request: " + curItem);
					}
					else if (!((String)headersInsen.get(curItem)).equals(curItem2)) {
						throw new EngineRuntimeException("The request header ("+curItem+") value does not match: \r\n"
								+ "Expected: "+curItem2 + "\r\n"
								+ "Actual: " + (String)headersInsen.get(curItem));
					}
				}

			}

			// Check the request lines if required
			if (requestLinesEnd > -ONE || requestLinesStart > -ONE) {
				// Check the start and end of lines
				submittedRequestLines = true;
				if (requestLinesEnd <= requestLinesStart - ONE || requestLinesStart - ONE <= -ONE || requestLinesEnd > fileElements.length) {
					throw new EngineRuntimeException("There is a problem with the test. Please make sure the RequestLines are set properly.");
				}

				// compare input with contents of file
				for (int i=requestLinesStart - ONE; i < requestLinesEnd; i++)
				{
					requestData.append(fileElements[i]);
					if (!testFileIsBytes) requestData.append("\r\n");
				}
			}

			// Add the response header data to the object
			if (responseHeadersEnd > -ONE || responseHeadersStart > -ONE) {
				// Check the response headers are specified
				if (responseHeadersEnd <= responseHeadersStart - ONE || responseHeadersStart - ONE <= -ONE || responseHeadersEnd > fileElements.length) {
					throw new EngineRuntimeException("There is a problem with the test. Please make sure the ResponseHeaders are set properly.");
				}

				// Now split the header string into the Hashtable of response headers
				String curLine;
				// Each line must contain ": "; the headers go both into responseHeaders and onto
				// the client.
				for(int i=responseHeadersStart - ONE; i<responseHeadersEnd;i++)
				{
					curLine = fileElements[i];
					try {
						String curItem = curLine.substring(ZERO, curLine.indexOf(": "));
						String curItem2 = curLine.substring(curLine.indexOf(": ") + TWO);

						responseHeaders.put(curItem.toLowerCase(), curItem2);
						httpClient.setResponseHeader(curItem.toLowerCase(), curItem2);
					} catch (Exception e) {
						throw new EngineRuntimeException("There is a problem with the test. Please make sure the ResponseHeaders are specified properly.");
					}
				}
			}

			// Add the response lines data to the object
			if (responseLinesEnd > -ONE || responseLinesStart > -ONE) {
				// Check the response lines are specified
				if (responseLinesEnd <= responseLinesStart - ONE || responseLinesStart - ONE <= -ONE || responseLinesEnd > fileElements.length) {
					throw new EngineRuntimeException("There is a problem with the test. Please make sure the ResponseLines are set properly.");
				}

				for (int i=responseLinesStart - ONE;i<responseLinesEnd;i++)
				{
					responseData.append(fileElements[i]);
					if (!testFileIsBytes) responseData.append( "\r\n" );
				}

			}


			// Perform request validation as defined previously
			String expectedRequestLines = requestData.toString();
			// URL bodies are decoded and then compared as text; XML, JSON and NDJSON are compared
			// by structure; TEXT is compared as whole strings; any other type throws.
			if (submittedRequestLines) {
				// Ensure request data is posted

				if (ConfigUtil.isNullOrEmpty(bodyText) && bodyBytes == null) {
					throw new EngineRuntimeException("Component failed to submit postdata when postdata was expected.");
				}
				// When only bytes were posted, bodyText is filled from them and stays set on the
				// connector.
				if (bodyText==null && bodyBytes != null) {
					bodyText = ConfigUtil.bytesToString(bodyBytes);
				}

				if( requestType.toLowerCase().equals( "url" ) )
				{
					expectedRequestLines = ConfigUtil.urlDecode(expectedRequestLines.trim());
					bodyText = ConfigUtil.urlDecode(bodyText.trim());
					requestType = "text";
				}

				if( requestType.toLowerCase().equals( "xml" ) )
				{
					XmlNode4 submittedRoot = new XmlNode4();
					XmlNode4 expectedRoot = new XmlNode4();

					submittedRoot.config("ResolveXPathOnSet=false");
					expectedRoot.config("ResolveXPathOnSet=false");

					submittedRoot.load(bodyText);
					expectedRoot.load(expectedRequestLines);

					// "/[1]" selects the root element in both documents.
					submittedRoot.setXPath("/[1]");
					expectedRoot.setXPath("/[1]");
					compareXml(submittedRoot, expectedRoot, caseSensitive, ignoreOrder);
				}
				else if( requestType.toLowerCase().equals( "json" ) )
				{
					JsonNode submittedRoot = new JsonNode();
					JsonNode expectedRoot = new JsonNode();

					submittedRoot.load(bodyText);
					expectedRoot.load(expectedRequestLines);

					submittedRoot.setXPath("/");
					expectedRoot.setXPath("/");
					compareJson(submittedRoot, expectedRoot, caseSensitive, ignoreOrder);
				}
				else if (requestType.toLowerCase().equals("ndjson"))
				{
					//Each line of the body is a separate json document, so each line is compared separately.
					String submittedJson = bodyText;
					String expectedJson = expectedRequestLines;

					// Each line is loaded as its own JSON document, and the line counts must be
					// equal.
					String[] submittedJsonRows = ConfigUtil.tokenize(submittedJson, true, "\n");
					String[] expectedJsonRows = ConfigUtil.tokenize(expectedJson, true, "\n");
					if(submittedJsonRows.length != expectedJsonRows.length){
						throw new EngineRuntimeException("Unable to validate NDJSON request.  The number of submitted lines does not match the number of lines in the file.");
					}

					for(int i=ZERO;i<submittedJsonRows.length;i++){
						JsonNode submittedRoot = new JsonNode();
						JsonNode expectedRoot = new JsonNode();

						submittedRoot.load(submittedJsonRows[i]);
						expectedRoot.load(expectedJsonRows[i]);

						submittedRoot.setXPath("/");
						expectedRoot.setXPath("/");
						compareJson(submittedRoot, expectedRoot, caseSensitive, ignoreOrder);
					}

				}
				else if( requestType.toLowerCase().equals( "text" ) )
				{
					// The expected text is trimmed except in byte mode; the actual text is either
					// base64 of the body or the decoded bytes, falling back to trimmed bodyText.
					String actualRequest = null;
					String input = expectedRequestLines;
					if (encodeRequest) {
						if (bodyBytes != null) {
							actualRequest = ConfigUtil.base64Encode(bodyBytes);
						}
						else {
							actualRequest = ConfigUtil.base64EncodeText(bodyText.trim());
						}
					}
					else {
						actualRequest = ConfigUtil.decode(bodyBytes, charset);
						if (ConfigUtil.isNullOrEmpty(actualRequest)) {
							actualRequest = bodyText.trim();
						}
					}
					//binary data is compared untrimmed
					if(!testFileIsBytes){
						input = input.trim();
					}

					if (!input.equals(actualRequest)) {
						throw new EngineRuntimeException("The submitted request text does not match the expected request text.\r\n"
								+ "Submitted: "+actualRequest + ".\r\n"
								+ "Expected: " + expectedRequestLines.trim());
					}
				}
				else
				{
					throw new EngineRuntimeException("Unable to validate a request of type " + requestType + ". Only XML, JSON, NDJSON, URL and TEXT are currently supported.");
				}
			}

			// Set the response from the test data
			responseText = responseData.toString();

			// With EncodeResponse the recorded lines are base64-decoded into responseBytes.
			if (encodeResponse) {
				responseBytes = ConfigUtil.base64Decode(responseText);
			} else {
				// Convert the response data into the body stream
				responseBytes = ConfigUtil.toBytes(responseText);
			}

			// Report the status and transfer events
			if (eventListener != null)
			{
				if (!ConfigUtil.isNullOrEmpty(validStatusCode)) {
					eventListener.onStatus(protocolVersion, ConfigUtil.toInt(validStatusCode,200), "");
				}
				// Report the response data in chunks of at most 1024 bytes
				int bytesRead = ZERO;
				byte[] buffer = new byte[0];
				int chunkSize = 1024;
				int currentSize = ZERO;
				while (currentSize < responseBytes.length) {
					bytesRead = currentSize;
					currentSize = currentSize + (currentSize+chunkSize < responseBytes.length ? chunkSize : responseBytes.length-currentSize);

					// Read this chunk into a buffer
					buffer = new byte[currentSize-bytesRead];
					for (int i=ZERO;i<buffer.length;i++){
						buffer[i] = responseBytes[bytesRead + i];
					}
					eventListener.onTransfer(1, currentSize-bytesRead, 10, buffer);
				}
				eventListener.onEndTransfer(1);
			}

			// Now handle validation the request based on the status code
			if (!ConfigUtil.isNullOrEmpty(validStatusCode)) {
				statusCode = ConfigUtil.toInt(validStatusCode,200);
				if (!validStatusCode.startsWith("2")) {
					handleError("HTTP protocol error: " + validStatusCode, false,null);
				}
			}
		}
		catch (HttpStatusException ex) {
			// Status exceptions pass through unchanged so callers can still retry.
			throw ex;
		}
		catch (Exception ex) {
			resetNextDataCount();

			throw new ConfigException("Validate HTTP Request",ex.getMessage());
		}

	}

	/**
	 * Compares two xml nodes to ensure their position in the xml tree matches. Also supports testing for case and order. 
	 */
	private void compareXml(XmlNode4 s, XmlNode4 e, boolean caseSensitive, boolean ignoreOrder) throws ConfigException
	{
		// Names and prefixes follow the case flag, child and attribute counts must be equal,
		// attributes are compared by position, and attribute and element values are always
		// case-sensitive. An expected value of "*" matches any value.
		if ((!caseSensitive && !(e.getName().toLowerCase().equals(s.getName().toLowerCase()))) || (caseSensitive && !e.getName().equals(s.getName()))) {
			throw new EngineRuntimeException("Element names do not match. Expected " + e.getName() + " but found " + s.getName());
		}
		else if ((!caseSensitive && !(e.getPrefix().toLowerCase().equals(s.getPrefix().toLowerCase()))) || (caseSensitive && !e.getPrefix().equals(s.getPrefix()))) {
			throw new EngineRuntimeException("Prefixes do not match. For element " + e.getName() + " expected prefix " + e.getPrefix() + " but found " + s.getPrefix() );
		}
		else if (e.childCount() != s.childCount()) {
			throw new EngineRuntimeException("Children count does not match for element " + e.getName() + ".");
		}
		else if (e.attributeCount() != s.attributeCount()) {
			throw new EngineRuntimeException("Attribute count does not match for element " + e.getName() + ".");
		}

		for(int i=ZERO;i<e.attributeCount();i++) {
			if ((caseSensitive && !e.attributeName(i).equals(s.attributeName(i))) || (!caseSensitive && !e.attributeName(i).toLowerCase().equals(s.attributeName(i).toLowerCase()))) {
				throw new EngineRuntimeException("Attributes do not match for element " + e.getName() + ". Expected attribute named " + e.attributeName(i) + " but instead found " + s.attributeName(i) + ".");
			}
			else if ((caseSensitive && !e.attributePrefix(i).equals(s.attributePrefix(i))) || (!caseSensitive && !e.attributePrefix(i).toLowerCase().equals(s.attributePrefix(i).toLowerCase()))) {
				throw new EngineRuntimeException("Attribute prefixes do not match for element " + e.getName() + " attribute " + e.attributeName(i) + ". Expected prefix " + e.attributePrefix(i) + " but instead found " + s.attributePrefix(i) + ".");
			}
			else if (!e.attributeValue(i).equals(s.attributeValue(i))) {
				throw new EngineRuntimeException("Attribute values do not match for element " + e.getName() + " attribute " + e.attributeName(i) + ". Expected value " + e.attributeValue(i) + " but instead found " + s.attributeValue(i) + ".");
			}
		}

		if ((!e.getValue().equals("*")) && (!e.getValue().equals(s.getValue()))) {
			throw new EngineRuntimeException("Element values do not match. Expected element " + e.getName() + " to have value " + e.getValue() + ", but instead found " + s.getValue() + ".");
		}

		int j, env;
		String lastEvg, sRoot;
		// Iterate through each child, comparing children for each element
		for(int i=ZERO;i<e.childCount();i++) {
			lastEvg = e.getXPath();
			sRoot = s.getXPath();

			// Both nodes are moved to the i-th child by path and restored afterwards, so the
			// recursion walks the two trees in step.
			e.setXPath(lastEvg + "/[" + (i+ONE) + "]");

			env = s.childCount();

			s.setXPath(sRoot + "/[" + (i + ONE) + "]");

			// When the child at the same position has another name, the first submitted child with
			// the expected name is used; e.g. expected a then b against submitted b then a
			// compares a with a.
			if(ignoreOrder){
				if(!(ConfigUtil.textEquals(s.getName(),e.getName()))){//we only need to adjust if the element does not match.

					boolean foundSimilar = false;
					// Search the submitted children for an element with the expected name.
					for(j=ZERO;j<env;j++){
						s.setXPath(sRoot + "/[" + (j+ONE) + "]");
						if(ConfigUtil.textEquals(s.getName(),e.getName())){
							foundSimilar = true;
							break;
						}
					}
					if(!foundSimilar){
						throw new EngineRuntimeException("Element name not found in submitted xml. Expected " + e.getName() + " but could not find it.");
					}

				}

			}
			// Compare the expected child with the matching submitted child.
			compareXml(s, e, caseSensitive, ignoreOrder);

			// Reset both nodes to the parent position
			e.setXPath(lastEvg);
			s.setXPath(sRoot);


		}
	}

	/**
	 * Compares two json nodes to ensure their position in the json layout matches. Also supports testing for case and order. 
	 */
	private void compareJson(JsonNode s, JsonNode e, boolean caseSensitive, boolean ignoreOrder) throws ConfigException
	{
		// Names follow the case flag, child counts must be equal and values must match exactly.
		// Both cursors are moved with the expected node's path.
		int j;
		String lastEvg;

		if ((!caseSensitive && !(e.getName().toLowerCase().equals(s.getName().toLowerCase()))) || (caseSensitive && !e.getName().equals(s.getName()))) {
			throw new EngineRuntimeException("Element names do not match. Expected " + e.getName() + " but found " + s.getName());
		}
		else if (e.childCount() != s.childCount()) {
			throw new EngineRuntimeException("Children count does not match for element " + e.getName() + ".\r\n"+
					"File Input Data: "+e.getData()+".\r\n"+
					"Provider Input Data: "+s.getData()+".\r\n");
		}

		if (!e.getValue().equals(s.getValue())) {
			throw new EngineRuntimeException("Element values do not match. Expected element " + e.getName() + " to have value " + e.getValue() + ", but instead found " + s.getValue() + ".");
		}

		// Iterate through each child, comparing children for each element; both nodes use the expected path
		for(int i=ZERO;i<e.childCount();i++) {
			lastEvg = e.getXPath();

			e.setXPath(lastEvg + "/[" + (i+ONE) + "]");
			s.setXPath(lastEvg + "/[" + (i+ONE) + "]");

			if(ignoreOrder){

				// The search runs when names differ ignoring case, and also for unnamed entries
				// whose values differ. It stops at the first submitted child with the expected
				// name and throws if that child's value differs; if no child matches, the cursor
				// is back on the parent for the recursive comparison.
				if(!(s.getName().equalsIgnoreCase(e.getName()) && !(s.getName().equals("") && e.getName().equals("") && !(ConfigUtil.textEquals(s.getValue(), e.getValue()))))){
					s.setXPath(lastEvg);

					boolean mismatch = false;
					// Search the submitted children for an element with the expected name.
					for(j=ZERO;j<s.childCount();j++){
						s.setXPath(lastEvg + "/[" + (j+ONE) + "]");
						if(s.getName().equalsIgnoreCase(e.getName())){
							if((ConfigUtil.textEquals(s.getValue(), e.getValue()))){
								break;
							}
							else{
								mismatch = true;
								break;
							}
						}
						s.setXPath(lastEvg);
					}
					if(mismatch){
						throw new EngineRuntimeException("Element values do not match. Expected element " + e.getName() + " to have value " + e.getValue() + ", but instead found " + s.getValue() + ".");
					}
				}

			}
			compareJson(s, e, caseSensitive, ignoreOrder);

			e.setXPath(lastEvg);
			s.setXPath(lastEvg);

		}
	}

	/**
	 * Each field becomes CRLF, its disposition header (plus a base64 transfer header for byte[]
	 * values), a blank line, the value, CRLF and the delimiter. Fields follow Hashtable
	 * enumeration order and values are not escaped.
	 */
	private String buildMultipart(Hashtable hashTable) throws ConfigException
	{

		StringBuffer sresp = new StringBuffer();
		Enumeration enumer = hashTable.keys();
		while (enumer.hasMoreElements())
		{
			String key = (String)enumer.nextElement();
			Object valueObj = hashTable.get(key);
			String newHeader = "Content-Disposition: form-data; name=\"" + key + "\"\r\n"
					+ (valueObj instanceof byte[] ? "Content-Transfer-Encoding: base64\r\n" : "") + "\r\n";

			if (ConfigUtil.isNullOrEmpty(boundary)) generateBoundary();

			sresp.append("\r\n");
			sresp.append(newHeader);
			sresp.append(valueObj instanceof byte[] ? ConfigUtil.base64Encode((byte[])valueObj) : (String)valueObj);

			sresp.append("\r\n");
			sresp.append(ConfigUtil.decode(boundaryEnd, charset));
		}

		return sresp.toString();
	}

	/**
	 * Releases resources from the connection cache.
	 */
	public static void release(String connectionId) {
		// The argument is a full pool key such as "conn1:7". The entry is removed under the lock,
		// and the client is deactivated and disposed outside it, with any error ignored.
		if (connectionId != null && connectionPool.containsKey(connectionId))
		{
			CachedConnection cachedConnection = null;

			synchronized(connectionPool)
			{
				cachedConnection = connectionPool.get(connectionId);
				connectionPool.remove(connectionId);
			}

			// Covers an entry removed by another caller between the first check and the lock.
			if (cachedConnection!=null && cachedConnection.httpClient != null)
			{
				try
				{
					cachedConnection.httpClient.setActive(false);
					cachedConnection.httpClient.dispose();
					cachedConnection.httpClient = null;
				}
				catch (Exception e)
				{
					// do nothing
				}
			}
		}
	}

	/**
	 * Clears the pool details so the connector behaves as unpooled from here on.
	 */
	private void resetState()
	{
		poolKey = null;
		connected = false;
		pooledConnection = null;
	}

	/**
	 * Pooled connection with the time it was last used.
	 */
	class CachedConnection {
		/**
		 * Shared by every connector built with the same pool key; release sets it to null after
		 * disposing.
		 */
		public HttpClient httpClient;
		private Date lastUsed;
		/**
		 * Set to 20, so isExpired reports true once the connection has been idle for more than 20
		 * whole minutes.
		 */
		private long maxIdleMinutes;

		public CachedConnection(HttpClient httpClient)
		{
			maxIdleMinutes = 20;
			this.httpClient = httpClient;
			touch();
		}

		/**
		 * Compares the last used date against the current date.
		 * 
		 * @return boolean whether the connection has been idle longer than maxIdleMinutes.
		 */
		public boolean isExpired()
		{
			Date now = new Date();
			long dif = now.getTime() - lastUsed.getTime();
			// Whole minutes, truncated: 20 minutes 59 seconds counts as 20, which is not expired,
			// while 21 minutes is.
			long minutes = (dif / 1000) / 60;

			//Check if the pooled connection is older than the max minutes.
			if (minutes > maxIdleMinutes) {
				return true;
			}
			else {
				return false;
			}
		}

		public void touch()
		{
			lastUsed = new Date();
		}
	}

	/**
	 * Listener set on the http client to handle its events.
	 */
	class ConnectionListener implements HttpEventListener
	{
		/**
		 * Events are forwarded to the caller's listener first and then copied into this
		 * connector's fields.
		 */
		private HttpConnector owner;

		public ConnectionListener(HttpConnector owner)
		{
			this.owner = owner;
		}

		@Override
		public void onConnected(int statusCode, String statusMessage)
		{
			if (owner.eventListener != null)
				owner.eventListener.onConnected(statusCode, statusMessage);

			// The connect result is kept as the current status until a status or error event
			// replaces it.
			owner.statusCode = statusCode;
			owner.statusMessage = statusMessage;

			notifyOwner();
		}

		@Override
		public void onConnectionStatus(String message, int code, String description)
		{
			if (owner.eventListener != null)
				owner.eventListener.onConnectionStatus(message, code, description);

			notifyOwner();
		}

		@Override
		public void onDisconnected(int code, String message)
		{
			if (owner.eventListener != null)
				owner.eventListener.onDisconnected(code, message);
			// A pooled connector keeps its pool details when the socket closes; an unpooled one
			// clears them.
			if (!owner.isConnected()) {
				owner.resetState();
			}
		}

		@Override
		public void onEndTransfer(int direction)
		{
			if (owner.eventListener != null)
				owner.eventListener.onEndTransfer(direction);

			notifyOwner();
		}

		@Override
		public void onError(int code, String message)
		{
			if (owner.eventListener != null)
				owner.eventListener.onError(code, message);

			// Unless ConfigUtil says to ignore error status, the error replaces the status that
			// handleError later reports.
			if (!ConfigUtil.ignoreErrorStatus()) {
				owner.statusCode = code;
				owner.statusMessage = message;
			}

			notifyOwner();
		}

		@Override
		public void onHeader(String field, String value)
		{
			if (owner.eventListener != null)
				owner.eventListener.onHeader(field, value);

			notifyOwner();
		}

		@Override
		public void onRedirect(String url, boolean[] isRedirect)
		{
			if (owner.eventListener != null)
				owner.eventListener.onRedirect(url, isRedirect);

			// The flag is written after the caller's listener has seen the event, so following
			// redirects overrides its answer. Headers and cookies gathered so far are dropped so
			// only the final response's remain.
			if (owner.isRedirect()) {
				isRedirect[ZERO] = true;
				owner.responseHeaders.clear();
				owner.responseCookies.clear();
			}

			notifyOwner();
		}

		@Override
		public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure)
		{
			if (owner.eventListener != null)
				owner.eventListener.onSetCookie(name, value, expires, domain, path, secure);

			// Builds e.g. "v; expires=X; domain=D; path=/; secure", leaving out empty parts. A
			// second cookie with the same name turns the entry into a Vector holding both strings.
			String wholeCookie = value;
			if (!ConfigUtil.isNullOrEmpty(expires)) {
				wholeCookie += "; expires=" + expires;
			}
			if (!ConfigUtil.isNullOrEmpty(domain)){
				wholeCookie += "; domain=" + domain;
			}
			if (!ConfigUtil.isNullOrEmpty(path)){
				wholeCookie += "; path=" + path;
			}
			if (secure) wholeCookie += "; secure";

			if (owner.responseCookies.containsKey(name)) {
				if (owner.responseCookies.get(name) instanceof Vector) {
					((Vector)owner.responseCookies.get(name)).add(wholeCookie);
				} else {

					Vector v = new Vector();
					v.add((String)owner.responseCookies.get(name));
					v.add(wholeCookie);
					owner.responseCookies.remove(name);
					owner.responseCookies.put(name,v);
				}

			} else {
				owner.responseCookies.put(name, wholeCookie);
			}

			notifyOwner();
		}

		@Override
		public void onStatus(String protocolVersion, int statusCode, String statusText)
		{
			if (owner.eventListener != null)
				owner.eventListener.onStatus(protocolVersion, statusCode, statusText);

			// Updates the fields used by getStatusLine and handleError.
			owner.protocolVersion = protocolVersion;
			owner.statusCode = statusCode;
			owner.statusMessage = statusText;

			notifyOwner();
		}

		@Override
		public void onStartTransfer(int direction)
		{
			if (owner.eventListener != null)
				owner.eventListener.onStartTransfer(direction);

			notifyOwner();
		}

		@Override
		public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] receivedData)
		{
			if (owner.eventListener != null)
				owner.eventListener.onTransfer(direction, bytesTransferred, percentDone, receivedData);

			notifyOwner();
		}

		@Override
		public void onSslStatus(String message)
		{
			if (owner.eventListener != null)
				owner.eventListener.onSslStatus(message);

			notifyOwner();
		}

		@Override
		public void onSslServerAuthentication(byte[] data, String name, String mimeType, String details, boolean[] isValid)
		{
			// Validate the server certificate against the configured certificate when not already accepted
			if (!isValid[ZERO]){
				try{
					isValid[0] = CertificateValidator.validate(ConfigUtil.loadCertificate(owner.sslCertPath),owner.logFile,data,isValid[ZERO]);
				}catch(Throwable t){

				}


			}

			if (owner.eventListener != null)
				owner.eventListener.onSslServerAuthentication(data, name, mimeType, details, isValid);

			// These fields hold the certificate details from the handshake, not the HTTP response
			// body.
			owner.responseBodyBytes = data;
			owner.responseMimeType = mimeType;
			owner.responseName = name;

			notifyOwner();
		}

		// Hook called after each event; does nothing.
		private void notifyOwner()
		{
		}

		@Override
		public void onLog(int logLevel, String message, String sscheme)
		{
			// Only Kerberos messages are written, and only when a log file is set, with the client
			// level converted for the log writer.
			if (!ConfigUtil.isNullOrEmpty(owner.logFile) && sscheme!=null && sscheme.equalsIgnoreCase("Kerberos")) {
				if (!ConfigUtil.isNullOrEmpty(owner.connectionId)) {
					LogWriter.forFile(owner.logFile).writeFormat(HttpConnector.mapLogLevelToLogWriter(logLevel),"[Connection: {0}]\t{1}",new String[]{owner.connectionId,message});
				}
				else {
					LogWriter.forFile(owner.logFile).write(HttpConnector.mapLogLevelToLogWriter(logLevel),message);
				}
			}
		}
	}

	/**
	 * Pads with zeros or truncates, e.g. copyOf([1,2], 4) gives [1,2,0,0] and copyOf([1,2,3], 2)
	 * gives [1,2].
	 */
	private static byte[] copyOf(byte[] data, int size) {
		byte[] temp = new byte[size];
		int len = size < data.length ? size : data.length;
		for (int i = ZERO; i < len; i++) {
			temp[i] = data[i];
		}
		return temp;
	}

	/**
	 * Copies only what fits, e.g. a 4-byte source at offset 3 of a 5-byte target copies 2 bytes.
	 */
	private static void copyInto(byte[] src, byte[] dest, int offset) {
		int len = dest.length - offset;
		len = len < src.length ? len : src.length;
		for (int i = ZERO; i < len; i++) {
			dest[offset + i] = src[i];
		}
	}

	/**
	 * Keys are written as they are and String values url-encoded, e.g. a=1&b=2 in Hashtable order;
	 * byte[] values are base64-encoded. A value that fails to encode leaves just "key=".
	 */
	private static String encodeForm(Hashtable hashTable) {
		StringBuffer sresp = new StringBuffer();
		Enumeration enumer = hashTable.keys();
		while (enumer.hasMoreElements()) {
			String key = (String)enumer.nextElement();
			Object valueObj = hashTable.get(key);
			String value;

			if (sresp.length() > ZERO) {
				sresp.append("&");
			}
			sresp.append(key);
			sresp.append("=");
			try {
				value = valueObj instanceof byte[] ? ConfigUtil.base64Encode((byte[])valueObj) : ConfigUtil.urlEncode((String)valueObj);
				sresp.append(value);
			} catch (EngineRuntimeException e) {
			}

		}
		return sresp.toString();
	}


	/**
	 * Map the Log Level between this driver and the http client
	 * @param logLevel
	 * @return
	 */
	private static int mapLogLevel(int logLevel)
	{
		// Shifts verbosity down by one for the client: 1 or less gives 0, 2 gives 1, 3 gives 2,
		// and 4 or more gives 3.
		int newLevel;

		if (logLevel <= LEVEL_ONE) 
			newLevel = LEVEL_ZERO;
		else if (logLevel == LEVEL_TWO) 
			newLevel = LEVEL_ONE;
		else if (logLevel == THREE) 
			newLevel = LEVEL_TWO;
		else 
			newLevel = THREE;

		return newLevel;
	}

	/**
	 * Map the Log Level between the http client and the log writer
	 * @param logLevel
	 * @return
	 */
	private static int mapLogLevelToLogWriter(int logLevel)
	{
		// Shifts client levels up by one for the log writer: 0 or less gives 1, 1 gives 2, 2 gives
		// 3, and 3 or more gives 4.
		int newLevel;

		if (logLevel <= LEVEL_ZERO) 
			newLevel = LEVEL_ONE;
		else if (logLevel == LEVEL_ONE) 
			newLevel = LEVEL_TWO;
		else if (logLevel == LEVEL_TWO) 
			newLevel = THREE;
		else 
			newLevel = FOUR;

		return newLevel;
	}
}
