package DordeNor;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Sends one HTTP request described by {@link BaseSettings} (URL, headers, cookies, authentication,
 * proxy and firewall, TLS certificates, timeouts, retry rules) through an {@link HttpClient}, keeps
 * the response and reports its steps to an {@link HttpRequestListener}. An error status becomes a
 * {@link HttpStatusException} when it may be retried (429, 502, 503, 504 and the configured codes),
 * else an {@link EngineRuntimeException}, with the message read from the error body.
 */
public class HttpRequestEngine implements HttpEventListener {

	private final BaseSettings settings;
	private HttpRequestListener listener;
	private HttpClient client;
	private String requestBody;
	private byte[] responseBytes;
	private String responseContentType;
	private String responseContentEncoding;
	private String responseContentDisposition;
	private int statusCode;

	public HttpRequestEngine(BaseSettings settings) {
		this.settings = settings;
	}

	public void setListener(HttpRequestListener listener) {
		this.listener = listener;
	}

	public void setRequestBody(String requestBody) {
		this.requestBody = requestBody;
	}

	/**
	 * Sends the request with the method (GET, POST, PUT, DELETE, HEAD) and reads the response.
	 */
	public void execute(String method) throws ConfigException {
		String url = settings.getUrl();
		if (ConfigUtil.isNullOrEmpty(url)) {
			throw new EngineRuntimeException("No URL is set for the request.");
		}
		client = new HttpClient(this);
		configure(client);
		responseBytes = null;
		responseContentType = null;
		responseContentEncoding = null;
		responseContentDisposition = null;
		statusCode = 0;
		String m = method == null ? "GET" : method.toUpperCase();
		if (requestBody != null) {
			client.setPostData(ConfigUtil.encode(requestBody, settings.getCharset()));
		}
		if (listener != null) {
			listener.onUrl(url);
		}
		log(2, "[Request] " + m + " " + url);
		try {
			if (m.equals("GET")) {
				client.setHttpMethod("GET");
				client.doGet(url);
			} else if (m.equals("HEAD")) {
				client.doHead(url);
			} else if (m.equals("PUT")) {
				client.doPut(url);
			} else {
				client.setHttpMethod(m);
				client.doPost(url);
			}
		} catch (EngineRuntimeException ex) {
			responseBytes = client.getResponseBody();
			throw failure(ex);
		} finally {
			log(2, "[Response] " + client.getStatusLine());
			if (settings.getVerbosity() >= 3) {
				log(3, client.config("SentHeaders") + ConfigUtil.bytesToString(client.getSentData()));
				log(3, client.getResponseHeaders() + "\r\n" + ConfigUtil.bytesToString(client.getResponseBody()));
			}
		}
		responseBytes = client.getResponseBody();
		if (!ConfigUtil.isNullOrEmpty(settings.getLocalFile())) {
			ConfigUtil.writeBytes(responseBytes, settings.getLocalFile());
		}
		if (listener != null) {
			listener.onContent(responseBytes, responseContentType, responseContentEncoding, responseContentDisposition, new boolean[] { false });
			listener.onCompleted(statusCode);
		}
	}

	/**
	 * The error to throw for a failed request: a retryable one for the status codes and socket errors
	 * that may pass, else the message of the error body or of the failure.
	 */
	private ConfigException failure(EngineRuntimeException ex) throws ConfigException {
		String body = ConfigUtil.decode(responseBytes, settings.getCharset());
		String contentType = !ConfigUtil.isNullOrEmpty(settings.getErrorMessageEncoding()) ? settings.getErrorMessageEncoding() : responseContentType;
		String message = ex.getMessage();
		if (statusCode >= 400) {
			String content = ErrorMessageExtractor.extract(body, contentType, String.valueOf(statusCode), "",
					settings.getErrorMessagePaths(), settings.getErrorCodePaths(), settings.getRetryRules());
			if (!ConfigUtil.isNullOrEmpty(content)) {
				message = content;
			}
		}
		if (listener != null) {
			listener.onError("HTTP", statusCode, message);
		}
		boolean retry = false;
		if (settings.isRetryOnCommonError()) {
			retry = statusCode == 429 || statusCode == 502 || statusCode == 503 || statusCode == 504
					|| (ex instanceof NativeSocketException && (((NativeSocketException) ex).getErrorCode() == 10054 || ((NativeSocketException) ex).getErrorCode() == 10060));
		}
		for (int code : settings.getRetryStatusCodes()) {
			retry = retry || code == statusCode;
		}
		for (String marker : settings.getPlatformErrors()) {
			retry = retry || (ex.getMessage() != null && ex.getMessage().contains(marker));
		}
		if (retry) {
			HttpStatusException retryable = new HttpStatusException(String.valueOf(statusCode), message);
			retryable.initCause(ex);
			return retryable;
		}
		return new EngineRuntimeException(message, ex);
	}

	private void configure(HttpClient c) throws ConfigException {
		if (!ConfigUtil.isNullOrEmpty(settings.getUserAgent())) {
			c.config("UserAgent=" + settings.getUserAgent());
		}
		c.config("KeepAlive=" + settings.isUseHttpKeepAlive());
		c.setTimeout(settings.getTimeout());
		c.setFollowRedirects(settings.isFollowRedirects() ? HttpClient.REDIRECT_ALWAYS : HttpClient.REDIRECT_NEVER);
		c.setUseCompression(true);
		if (!ConfigUtil.isNullOrEmpty(settings.getHttpVersion())) {
			c.setHttpVersion(settings.getHttpVersion());
		}
		c.setContentType(settings.getContentType());
		c.setAccept(settings.getAccept());
		c.setReferer(settings.getReferer());
		c.setContentEncoding(settings.getContentEncoding());
		if (settings.getInputStream() != null) {
			c.setInputStream(settings.getInputStream());
		}

		StringBuilder headers = new StringBuilder();
		Hashtable variables = settings.getVariables();
		for (Enumeration e = variables.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			headers.append(name).append(": ").append(variables.get(name)).append("\r\n");
		}
		if (!ConfigUtil.isNullOrEmpty(settings.getIfModifiedSince())) {
			headers.append("If-Modified-Since: ").append(settings.getIfModifiedSince()).append("\r\n");
		}
		c.setOtherHeaders(headers.toString());
		Hashtable<String, String> cookies = settings.getCookies();
		for (Enumeration<String> e = cookies.keys(); e.hasMoreElements();) {
			String name = e.nextElement();
			c.addCookie(name, cookies.get(name));
		}

		c.setAuthScheme(authScheme(settings.getAuthScheme()));
		c.setUser(settings.getUser());
		c.setPassword(settings.getPassword());
		if (!ConfigUtil.isNullOrEmpty(settings.getAuthentication())) {
			c.setAuthorization(settings.getAuthentication());
		}

		if (!ConfigUtil.isNullOrEmpty(settings.getProxyServer()) && !"true".equalsIgnoreCase(settings.getProxyAuto())) {
			c.setProxy(settings.getProxyServer(), settings.getProxyPort());
			if (!ConfigUtil.isNullOrEmpty(settings.getProxyAuthScheme())) {
				c.setProxyAuthScheme(authScheme(settings.getProxyAuthScheme()));
			}
			c.setProxyUser(settings.getProxyUser());
			c.setProxyPassword(settings.getProxyPassword());
			if (!ConfigUtil.isNullOrEmpty(settings.getProxyAuthToken())) {
				c.config("ProxyAuthorization=" + settings.getProxyAuthToken());
			}
			String sslType = settings.getProxySslType();
			c.setProxySslType("always".equalsIgnoreCase(sslType) ? 1 : "never".equalsIgnoreCase(sslType) ? 2 : "tunnel".equalsIgnoreCase(sslType) ? 3 : 0);
			if (!ConfigUtil.isNullOrEmpty(settings.getProxyExceptions())) {
				c.config("ProxyExceptionsList=" + settings.getProxyExceptions());
			}
		}

		if (!ConfigUtil.isNullOrEmpty(settings.getFirewallServer())) {
			c.setFirewallHost(settings.getFirewallServer());
			c.setFirewallPort(settings.getFirewallPort());
			c.setFirewallUser(settings.getFirewallUser());
			c.setFirewallPassword(settings.getFirewallPassword());
			String type = settings.getFirewallType();
			c.setFirewallType("tunnel".equalsIgnoreCase(type) ? HttpClient.FIREWALL_TUNNEL : "socks4".equalsIgnoreCase(type) ? HttpClient.FIREWALL_SOCKS4
					: "socks5".equalsIgnoreCase(type) ? HttpClient.FIREWALL_SOCKS5 : HttpClient.FIREWALL_NONE);
		}

		String sslCert = settings.getSslCert();
		if (!ConfigUtil.isNullOrEmpty(sslCert)) {
			if (ConfigUtil.fileExists(sslCert)) {
				c.setServerCertFile(sslCert);
			} else {
				try {
					c.setServerCert(9, ConfigUtil.certificateData(sslCert, false), "", "*");
				} catch (java.io.IOException ex) {
					throw new EngineRuntimeException("Unable to read SSLServerCert: " + ex.getMessage(), ex);
				}
			}
		}
		if (!ConfigUtil.isNullOrEmpty(settings.getSslClientCert())) {
			int type = ConfigUtil.certStoreType(settings.getSslClientCertType());
			if (type == -1) {
				throw new EngineRuntimeException("The SSLClientCertType value '" + settings.getSslClientCertType() + "' is invalid.");
			}
			c.setClientCert(type, settings.getSslClientCert(), settings.getSslClientCertPassword(), settings.getSslClientCertSubject());
		}

		for (String internal : settings.getInternalConfigs()) {
			c.config(internal);
		}
		if (settings.getVerbosity() > 0) {
			c.config("LogLevel=" + (settings.getVerbosity() - 1));
		}
	}

	private static int authScheme(String name) {
		if (ConfigUtil.isNullOrEmpty(name) || name.equalsIgnoreCase("basic")) {
			return HttpClient.AUTH_BASIC;
		}
		if (name.equalsIgnoreCase("digest")) {
			return HttpClient.AUTH_DIGEST;
		}
		if (name.equalsIgnoreCase("ntlm")) {
			return HttpClient.AUTH_NTLM;
		}
		if (name.equalsIgnoreCase("negotiate") || name.equalsIgnoreCase("kerberos")) {
			return HttpClient.AUTH_NEGOTIATE;
		}
		if (name.equalsIgnoreCase("proprietary")) {
			return HttpClient.AUTH_PROPRIETARY;
		}
		return HttpClient.AUTH_NONE;
	}

	private void log(int level, String message) {
		if (!ConfigUtil.isNullOrEmpty(settings.getLogFile()) && settings.getVerbosity() >= level) {
			String id = settings.getConnectionId();
			LogWriter.forFile(settings.getLogFile()).write(level, ConfigUtil.isNullOrEmpty(id) ? message : "[Connection: " + id + "]\t" + message);
		}
	}

	/**
	 * The body of the last response.
	 */
	public byte[] getResponseBytes() {
		return responseBytes;
	}

	/**
	 * The text of the last response, in the charset of its Content-Type or of the settings.
	 */
	public String getResponseText() {
		String charset = settings.getCharset();
		if (responseContentType != null) {
			for (String part : responseContentType.split(";")) {
				String p = part.trim();
				if (p.toLowerCase().startsWith("charset=")) {
					charset = p.substring(8).replace("\"", "").trim();
				}
			}
		}
		try {
			return ConfigUtil.decode(responseBytes, charset);
		} catch (RuntimeException ex) {
			return ConfigUtil.decode(responseBytes, "utf-8");
		}
	}

	/**
	 * The Content-Type of the last response.
	 */
	public String getContentType() {
		return responseContentType;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Stops a request under way.
	 */
	public void cancel() {
		if (client != null) {
			client.interrupt();
		}
	}

	/**
	 * Drops the request body and closes the connection; the response stays readable.
	 */
	public void reset() {
		requestBody = null;
		close();
	}

	public void close() {
		if (client != null) {
			client.dispose();
			client = null;
		}
	}

	/* ============================================================================================= */
	/* Events of the client.                                                                         */
	/* ============================================================================================= */

	@Override
	public void onConnected(int code, String message) {
		if (listener != null) {
			listener.onNotice(code, "Connected: " + message);
		}
	}

	@Override
	public void onConnectionStatus(String message, int code, String description) {
		if (listener != null) {
			listener.onNotice(code, message + ": " + description);
		}
	}

	@Override
	public void onDisconnected(int code, String message) {
		if (listener != null) {
			listener.onNotice(code, "Disconnected: " + message);
		}
	}

	@Override
	public void onStartTransfer(int direction) {
	}

	@Override
	public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data) {
		if (listener != null) {
			listener.onData(direction, bytesTransferred, percentDone, data);
		}
	}

	@Override
	public void onEndTransfer(int direction) {
	}

	@Override
	public void onError(int code, String message) {
	}

	@Override
	public void onHeader(String field, String value) {
		if (field.equalsIgnoreCase("Content-Type")) {
			responseContentType = value;
		} else if (field.equalsIgnoreCase("Content-Encoding")) {
			responseContentEncoding = value;
		} else if (field.equalsIgnoreCase("Content-Disposition")) {
			responseContentDisposition = value;
		}
		if (listener != null) {
			listener.onHeader(field, value);
		}
	}

	@Override
	public void onRedirect(String url, boolean[] isRedirect) {
		if (listener != null) {
			listener.onRedirect(url, isRedirect);
		}
	}

	@Override
	public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
		if (listener == null) {
			return;
		}
		listener.onCookieSet(domain, name, value, path, expires, secure);
		ConfigSource cookie = new ConfigSource("cookie");
		cookie.set("name", name);
		cookie.set("value", value);
		cookie.set("domain", domain);
		cookie.set("path", path);
		cookie.set("expires", expires);
		cookie.set("secure", String.valueOf(secure));
		try {
			listener.onCookie(cookie);
		} catch (ConfigException ex) {
			listener.onError("HTTP", 0, ex.getMessage());
		}
	}

	@Override
	public void onStatus(String protocolVersion, int code, String statusText) {
		statusCode = code;
		if (listener != null) {
			listener.onResponseLine(code, protocolVersion, statusText);
			listener.onCode(code);
			listener.onStatus(code, statusText);
		}
	}

	@Override
	public void onSslStatus(String message) {
		if (listener != null) {
			listener.onNotice(0, message);
		}
	}

	@Override
	public void onSslServerAuthentication(byte[] certEncoded, String subject, String issuer, String status, boolean[] isValid) {
		if (!isValid[0] && listener != null) {
			listener.onWarning(0, "The server certificate of " + subject + " was not accepted: " + status);
		}
	}

	@Override
	public void onLog(int logLevel, String message, String logType) {
		if (listener != null) {
			listener.onLine(message, logLevel, logType);
		}
	}

	/**
	 * Sets the URL the request goes to.
	 */
	public void openUrl(String url) {
		settings.setUrl(url);
	}

	/**
	 * Sends the bytes as the body of the request.
	 */
	public void openBytes(byte[] data) throws ConfigException {
		try {
			settings.setInputStream(new java.io.ByteArrayInputStream(data));
		} catch (ConfigException ex) {
			throw ex;
		} catch (ServiceException ex) {
			throw new ConfigException(ex.getSource(), ex.getMessage(), ex);
		}
	}
}
