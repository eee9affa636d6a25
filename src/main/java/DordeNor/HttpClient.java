package DordeNor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * HTTP client on the JDK's {@link HttpURLConnection}. It holds the properties of a request (URL, method,
 * headers, body, cookies, authentication, proxy and firewall, TLS certificates, timeouts), sends it, keeps
 * the status line, headers and body of the response and reports the steps to an {@link HttpEventListener}.
 * Settings without a property of their own are read and written as <code>Name=Value</code> through
 * {@link #config(String)}. A response status of 400 or more fails the request once its body is read.
 */
public class HttpClient {

	/** Authentication schemes. */
	public static final int AUTH_BASIC = 0, AUTH_DIGEST = 1, AUTH_PROPRIETARY = 2, AUTH_NONE = 3, AUTH_NTLM = 4, AUTH_NEGOTIATE = 5;
	/** Firewall types. */
	public static final int FIREWALL_NONE = 0, FIREWALL_TUNNEL = 1, FIREWALL_SOCKS4 = 2, FIREWALL_SOCKS5 = 3;
	/** Redirect policies. */
	public static final int REDIRECT_NEVER = 0, REDIRECT_ALWAYS = 1, REDIRECT_SAME_SCHEME = 2;

	private static final int MAX_REDIRECTS = 20;

	private HttpEventListener listener;
	private ServerEventListener serverListener;
	private boolean active = true;
	private final Map<String, String> configs = new LinkedHashMap<String, String>();

	private String url;
	private String httpMethod = "GET";
	private String contentType;
	private String accept;
	private String httpVersion = "1.1";
	private String referer;
	private String authorization;
	private String otherHeaders = "";
	private String contentEncoding;
	private byte[] postData;
	private InputStream inputStream;
	private final Map<String, String> cookies = new LinkedHashMap<String, String>();
	private String cookieDomain;

	private int authScheme = AUTH_BASIC;
	private String user = "";
	private String password = "";
	private String proxyHost;
	private int proxyPort = 80;
	private int proxyAuthScheme = AUTH_BASIC;
	private String proxyUser;
	private String proxyPassword;
	private int proxySslType = 0;
	private String firewallHost;
	private int firewallPort;
	private int firewallType = FIREWALL_NONE;
	private String firewallUser;
	private String firewallPassword;

	private final List<X509Certificate> acceptedServerCerts = new ArrayList<X509Certificate>();
	private boolean acceptAnyServerCert = false;
	private KeyManager[] clientKeyManagers;
	private String localHost;
	private int timeout = 60;
	private long requestTimeout = 0L;
	private boolean useCompression = false;
	private int followRedirects = REDIRECT_NEVER;
	private String requestHost;

	private String statusLine = "";
	private int statusCode = 0;
	private final StringBuilder responseHeaders = new StringBuilder();
	private byte[] responseBody;
	private byte[] sentData;
	private String sentHeaders = "";
	private long bytesTransferred = 0;
	private volatile HttpURLConnection current;
	private volatile boolean interrupted = false;

	public HttpClient(HttpEventListener listener) {
		this.listener = listener;
		configs.put("KeepAlive", "False");
	}

	public void setListener(HttpEventListener listener) {
		this.listener = listener;
	}

	public void setServerListener(ServerEventListener serverListener) {
		this.serverListener = serverListener;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/* ============================================================================================= */
	/* Settings.                                                                                     */
	/* ============================================================================================= */

	/**
	 * Sets a setting with <code>Name=Value</code> and returns "", or returns the value of <code>Name</code>.
	 * <code>ResetTransferredData</code> sets the count of transferred bytes back to 0.
	 */
	public String config(String setting) {
		if (setting == null) {
			return "";
		}
		int eq = setting.indexOf('=');
		if (eq < 0) {
			String name = setting.trim();
			if (name.equalsIgnoreCase("ResetTransferredData")) {
				bytesTransferred = 0;
				return "";
			}
			if (name.equalsIgnoreCase("BytesTransferred")) {
				return String.valueOf(bytesTransferred);
			}
			if (name.equalsIgnoreCase("SentHeaders")) {
				return sentHeaders;
			}
			if (name.equalsIgnoreCase("HTTPVersion")) {
				return httpVersion;
			}
			String value = findConfig(name);
			return value == null ? "" : value;
		}
		String name = setting.substring(0, eq).trim();
		String value = unquote(setting.substring(eq + 1).trim());
		if (name.equalsIgnoreCase("HTTPVersion")) {
			httpVersion = value;
		}
		String existing = configKey(name);
		configs.put(existing == null ? name : existing, value);
		return "";
	}

	private String findConfig(String name) {
		String key = configKey(name);
		return key == null ? null : configs.get(key);
	}

	private String configKey(String name) {
		for (String k : configs.keySet()) {
			if (k.equalsIgnoreCase(name)) {
				return k;
			}
		}
		return null;
	}

	private boolean configFlag(String name, boolean defaultValue) {
		String v = findConfig(name);
		return v == null || v.length() == 0 ? defaultValue : ConfigUtil.toBoolean(v, defaultValue);
	}

	private static String unquote(String value) {
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
			return value.substring(1, value.length() - 1);
		}
		return value;
	}

	/**
	 * Clears the request properties, the cookies and the last response.
	 */
	public void reset() {
		url = null;
		httpMethod = "GET";
		contentType = null;
		accept = null;
		referer = null;
		authorization = null;
		otherHeaders = "";
		contentEncoding = null;
		postData = null;
		inputStream = null;
		cookies.clear();
		clearResponse();
	}

	private void clearResponse() {
		statusLine = "";
		statusCode = 0;
		responseHeaders.setLength(0);
		responseBody = null;
		sentData = null;
		sentHeaders = "";
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod == null ? "GET" : httpMethod.toUpperCase();
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getAccept() {
		return accept;
	}

	public void setAccept(String accept) {
		this.accept = accept;
	}

	public void setHttpVersion(String httpVersion) {
		this.httpVersion = httpVersion;
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}

	/**
	 * The value of the Authorization header, sent as it is.
	 */
	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}

	public String getOtherHeaders() {
		return otherHeaders;
	}

	/**
	 * Headers sent besides the ones the client makes, as <code>Name: value</code> lines separated by CRLF.
	 */
	public void setOtherHeaders(String otherHeaders) {
		this.otherHeaders = otherHeaders == null ? "" : otherHeaders;
	}

	public void setContentEncoding(String contentEncoding) {
		this.contentEncoding = contentEncoding;
	}

	public void setPostData(byte[] postData) {
		this.postData = postData;
	}

	/**
	 * A stream read as the request body in place of the post data.
	 */
	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public void addCookie(String name, String value) {
		cookies.put(name, value);
	}

	public void clearCookies() {
		cookies.clear();
	}

	public void setCookieDomain(String cookieDomain) {
		this.cookieDomain = cookieDomain;
	}

	public int getAuthScheme() {
		return authScheme;
	}

	public void setAuthScheme(int authScheme) {
		this.authScheme = authScheme;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user == null ? "" : user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password == null ? "" : password;
	}

	public void setProxy(String host, int port) {
		this.proxyHost = host;
		this.proxyPort = port > 0 ? port : 80;
	}

	public void setProxyAuthScheme(int proxyAuthScheme) {
		this.proxyAuthScheme = proxyAuthScheme;
	}

	public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}

	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}

	/**
	 * 0 auto, 1 always, 2 never, 3 tunnel: how an HTTPS request goes through the proxy. The JDK always
	 * tunnels HTTPS through an HTTP proxy, so only "never" (a plain request to the proxy) differs.
	 */
	public void setProxySslType(int proxySslType) {
		this.proxySslType = proxySslType;
	}

	public void resetFirewall() {
		firewallHost = null;
		firewallPort = 0;
		firewallType = FIREWALL_NONE;
		firewallUser = null;
		firewallPassword = null;
	}

	public void setFirewallHost(String firewallHost) {
		this.firewallHost = firewallHost;
	}

	public void setFirewallPort(int firewallPort) {
		this.firewallPort = firewallPort;
	}

	public void setFirewallUser(String firewallUser) {
		this.firewallUser = firewallUser;
	}

	public void setFirewallPassword(String firewallPassword) {
		this.firewallPassword = firewallPassword;
	}

	public void setFirewallType(int firewallType) {
		this.firewallType = firewallType;
	}

	/**
	 * Accepts the server certificate read from a file (PEM or DER).
	 */
	public void setServerCertFile(String path) throws EngineRuntimeException {
		try (InputStream in = new FileInputStream(path)) {
			acceptCertificates(readCertificates(in));
		} catch (IOException | CertificateException ex) {
			throw new EngineRuntimeException("Unable to load the server certificate: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Accepts a server certificate given as bytes (PEM, base64 or DER); "*" accepts any certificate.
	 */
	public void setServerCert(int storeType, byte[] data, String password, String subject) throws EngineRuntimeException {
		String text = data == null ? "" : new String(data, StandardCharsets.ISO_8859_1).trim();
		if (text.equals("*")) {
			acceptAnyServerCert = true;
			return;
		}
		try {
			acceptedServerCerts.add(new Certificate2(storeType, data, password, subject).getX509Certificate());
		} catch (Exception ex) {
			throw new EngineRuntimeException("Unable to load the server certificate: " + ex.getMessage(), ex);
		}
	}

	private void acceptCertificates(Collection<? extends Certificate> certs) {
		for (Certificate c : certs) {
			if (c instanceof X509Certificate) {
				acceptedServerCerts.add((X509Certificate) c);
			}
		}
	}

	public void setLocalHost(String localHost) {
		this.localHost = localHost;
	}

	/**
	 * Sets the TLS client certificate: the entry of a certificate store (PFX, JKS, PEM ... as a file or as the bytes
	 * given) that <code>subject</code> picks (its alias or a part of its subject; "*" the first entry with a key).
	 */
	public void setClientCert(int storeType, String store, String storePassword, String subject) throws EngineRuntimeException {
		try {
			clientKeyManagers = new Certificate2(storeType, store, storePassword, subject).getKeyManagers();
		} catch (Exception ex) {
			throw new EngineRuntimeException("Unable to load the client certificate: " + ex.getMessage(), ex);
		}
	}

	private static Collection<? extends Certificate> readCertificates(InputStream in) throws CertificateException {
		return CertificateFactory.getInstance("X.509").generateCertificates(in);
	}

	/**
	 * PEM text is left as it is, a bare base64 text is decoded, anything else is taken as DER.
	 */
	private static byte[] certificateBytes(byte[] data) {
		String text = new String(data, StandardCharsets.ISO_8859_1).trim();
		if (text.startsWith("-----BEGIN")) {
			return data;
		}
		try {
			return Base64.getDecoder().decode(text.replaceAll("\\s", ""));
		} catch (IllegalArgumentException ex) {
			return data;
		}
	}

	/**
	 * The seconds a connection or a read may take (0: no limit).
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * The milliseconds the whole request may take (0: no limit).
	 */
	public void setRequestTimeout(long requestTimeout) {
		this.requestTimeout = requestTimeout;
	}

	/**
	 * Asks for gzip/deflate responses and decodes them.
	 */
	public void setUseCompression(boolean useCompression) {
		this.useCompression = useCompression;
	}

	public int getFollowRedirects() {
		return followRedirects;
	}

	/**
	 * 0 never, 1 always, 2 only to the same scheme.
	 */
	public void setFollowRedirects(int followRedirects) {
		this.followRedirects = followRedirects;
	}

	/* ============================================================================================= */
	/* Response.                                                                                     */
	/* ============================================================================================= */

	public String getStatusLine() {
		return statusLine;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * The response headers as <code>Name: value</code> lines ending with CRLF.
	 */
	public String getResponseHeaders() {
		return responseHeaders.toString();
	}

	/**
	 * Sets a response header (as a replayed response gives it).
	 */
	public void setResponseHeader(String name, String value) {
		responseHeaders.append(name).append(": ").append(value).append("\r\n");
	}

	public byte[] getResponseBody() {
		return responseBody;
	}

	public byte[] getSentData() {
		return sentData;
	}

	/* ============================================================================================= */
	/* Requests.                                                                                     */
	/* ============================================================================================= */

	public void doGet(String url) throws EngineRuntimeException {
		send("GET".equals(httpMethod) ? "GET" : httpMethod, url);
	}

	public void doHead(String url) throws EngineRuntimeException {
		send("HEAD", url);
	}

	public void doPut(String url) throws EngineRuntimeException {
		send("PUT", url);
	}

	/**
	 * Sends the request with the method set (POST unless another was set).
	 */
	public void doPost(String url) throws EngineRuntimeException {
		send("GET".equals(httpMethod) ? "POST" : httpMethod, url);
	}

	/**
	 * Stops the request under way.
	 */
	public void interrupt() {
		interrupted = true;
		HttpURLConnection c = current;
		if (c != null) {
			c.disconnect();
		}
	}

	/**
	 * Closes the connection kept open for the next request.
	 */
	public void disconnect() {
		HttpURLConnection c = current;
		current = null;
		if (c != null) {
			c.disconnect();
			fireDisconnected(0, "OK");
		}
	}

	public void dispose() {
		disconnect();
		listener = null;
		serverListener = null;
	}

	private void send(String method, String requestUrl) throws EngineRuntimeException {
		if (requestUrl == null || requestUrl.length() == 0) {
			throw new EngineRuntimeException("No URL was given for the request.");
		}
		if (method.equals("PATCH")) {
			throw new EngineRuntimeException("The HTTP method PATCH is not supported by the platform HTTP client.");
		}
		clearResponse();
		interrupted = false;
		long deadline = requestTimeout > 0 ? System.currentTimeMillis() + requestTimeout : 0;
		byte[] body = readBody();
		String target = requestUrl;
		for (int redirects = 0;; redirects++) {
			HttpURLConnection conn = open(target, method);
			if (redirects == 0) {
				requestHost = conn.getURL().getHost();
			}
			current = conn;
			try {
				writeRequest(conn, method, body);
				readStatus(conn);
				String location = conn.getHeaderField("Location");
				if (statusCode >= 300 && statusCode < 400 && location != null && redirects < MAX_REDIRECTS) {
					String next = new URL(new URL(target), location).toString();
					boolean[] follow = new boolean[] { followRedirects == REDIRECT_ALWAYS
							|| (followRedirects == REDIRECT_SAME_SCHEME && new URL(next).getProtocol().equalsIgnoreCase(new URL(target).getProtocol())) };
					fireRedirect(next, follow);
					if (follow[0]) {
						drain(conn);
						if (statusCode != 307 && statusCode != 308 && !method.equals("HEAD")) {
							method = "GET";
							body = null;
						}
						target = next;
						url = next;
						continue;
					}
				}
				readBody(conn, method, deadline);
				if (!configFlag("KeepAlive", false)) {
					conn.disconnect();
					current = null;
					fireDisconnected(0, "OK");
				}
			} catch (IOException ex) {
				conn.disconnect();
				current = null;
				throw socketError(ex, target);
			}
			break;
		}
		if (statusCode >= 400) {
			String text = statusLine.indexOf(' ') > 0 ? statusLine.substring(statusLine.indexOf(' ') + 1) : String.valueOf(statusCode);
			fireError(statusCode, text);
			throw new EngineRuntimeException("HTTP protocol error. " + text);
		}
	}

	private byte[] readBody() throws EngineRuntimeException {
		if (inputStream != null) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(inputStream, out, null, -1);
				return out.toByteArray();
			} catch (IOException ex) {
				throw new EngineRuntimeException("Unable to read the request body: " + ex.getMessage(), ex);
			}
		}
		return postData;
	}

	private HttpURLConnection open(String target, String method) throws EngineRuntimeException {
		try {
			URL u = new URL(target);
			Proxy proxy = selectProxy(u);
			HttpURLConnection conn = (HttpURLConnection) (proxy == null ? u.openConnection() : u.openConnection(proxy));
			if (conn instanceof HttpsURLConnection) {
				configureTls((HttpsURLConnection) conn);
			}
			conn.setAuthenticator(new ClientAuthenticator());
			conn.setInstanceFollowRedirects(false);
			conn.setUseCaches(false);
			conn.setConnectTimeout(timeout * 1000);
			conn.setReadTimeout(timeout * 1000);
			conn.setRequestMethod(method);
			return conn;
		} catch (IOException ex) {
			throw new EngineRuntimeException("Unable to open " + target + ": " + ex.getMessage(), ex);
		}
	}

	/**
	 * The firewall (a SOCKS server or an HTTP tunnel) or else the proxy, unless the host is in the
	 * proxy exceptions (ProxyExceptionsList, separated by ';' or ',').
	 */
	private Proxy selectProxy(URL u) {
		if (firewallHost != null && firewallHost.length() > 0 && firewallType != FIREWALL_NONE) {
			if (firewallType == FIREWALL_SOCKS4 || firewallType == FIREWALL_SOCKS5) {
				if (firewallType == FIREWALL_SOCKS4) {
					System.setProperty("socksProxyVersion", "4");
				}
				return new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(firewallHost, firewallPort > 0 ? firewallPort : 1080));
			}
			return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(firewallHost, firewallPort > 0 ? firewallPort : 80));
		}
		if (proxyHost == null || proxyHost.length() == 0) {
			return null;
		}
		String exceptions = findConfig("ProxyExceptionsList");
		if (exceptions != null) {
			for (String host : exceptions.split("[;,]")) {
				String h = host.trim();
				if (h.length() > 0 && (u.getHost().equalsIgnoreCase(h) || (h.startsWith("*") && u.getHost().toLowerCase().endsWith(h.substring(1).toLowerCase())))) {
					return Proxy.NO_PROXY;
				}
			}
		}
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
	}

	/**
	 * Answers the server's and the proxy's (or SOCKS firewall's) requests for credentials.
	 */
	private class ClientAuthenticator extends Authenticator {
		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			if (getRequestorType() == RequestorType.PROXY) {
				if (firewallUser != null && firewallType != FIREWALL_NONE) {
					return new PasswordAuthentication(firewallUser, firewallPassword == null ? new char[0] : firewallPassword.toCharArray());
				}
				if (proxyUser != null && proxyAuthScheme != AUTH_NONE) {
					return new PasswordAuthentication(proxyUser, proxyPassword == null ? new char[0] : proxyPassword.toCharArray());
				}
				return null;
			}
			if (authScheme == AUTH_NONE || authScheme == AUTH_PROPRIETARY || user.length() == 0 || !requestHost.equalsIgnoreCase(getRequestingHost())) {
				return null;
			}
			return new PasswordAuthentication(user, password.toCharArray());
		}
	}

	private boolean isAcceptedPeer(javax.net.ssl.SSLSession session) {
		try {
			Certificate[] peer = session.getPeerCertificates();
			return peer.length > 0 && acceptedServerCerts.contains(peer[0]);
		} catch (javax.net.ssl.SSLPeerUnverifiedException ex) {
			return false;
		}
	}

	private void configureTls(HttpsURLConnection conn) throws EngineRuntimeException {
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(clientKeyManagers, new TrustManager[] { new ServerCertTrustManager() }, null);
			SSLSocketFactory factory = ctx.getSocketFactory();
			String protocols = findConfig("SSLEnabledProtocols");
			if (protocols != null && protocols.length() > 0) {
				factory = new ProtocolSocketFactory(factory, protocols.split("[,;\\s]+"));
			}
			conn.setSSLSocketFactory(factory);
			if (acceptAnyServerCert || !acceptedServerCerts.isEmpty()) {
				conn.setHostnameVerifier((host, session) -> acceptAnyServerCert || isAcceptedPeer(session));
			}
		} catch (Exception ex) {
			throw new EngineRuntimeException("Unable to set up TLS: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Checks the server's chain against the JDK's trusted roots and the CA certificates of
	 * SSLServerCACerts; a certificate accepted with setServerCert(File) passes, and the listener has
	 * the last word.
	 */
	private class ServerCertTrustManager implements X509TrustManager {
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			throw new CertificateException("Client certificates are not checked by this client.");
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			X509Certificate leaf = chain[0];
			String status = "OK";
			boolean valid = acceptAnyServerCert || acceptedServerCerts.contains(leaf);
			if (!valid) {
				try {
					trustManager().checkServerTrusted(chain, authType);
					valid = true;
				} catch (Exception ex) {
					status = ex.getMessage();
				}
			}
			boolean[] accept = new boolean[] { valid };
			if (listener != null) {
				listener.onSslServerAuthentication(leaf.getEncoded(), leaf.getSubjectX500Principal().getName(),
						leaf.getIssuerX500Principal().getName(), status, accept);
			}
			if (!accept[0]) {
				throw new CertificateException("The server certificate could not be validated: " + status);
			}
			if (listener != null) {
				listener.onSslStatus("Server certificate accepted: " + leaf.getSubjectX500Principal().getName());
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}

	private X509TrustManager trustManager() throws Exception {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		String caCerts = findConfig("SSLServerCACerts");
		if (caCerts == null || caCerts.length() == 0) {
			tmf.init((KeyStore) null);
		} else {
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(null, null);
			TrustManagerFactory def = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			def.init((KeyStore) null);
			int n = 0;
			for (TrustManager tm : def.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					for (X509Certificate c : ((X509TrustManager) tm).getAcceptedIssuers()) {
						ks.setCertificateEntry("jdk" + (n++), c);
					}
				}
			}
			byte[] data = ConfigUtil.fileExists(caCerts) ? java.nio.file.Files.readAllBytes(new File(caCerts).toPath()) : caCerts.getBytes(StandardCharsets.ISO_8859_1);
			for (Certificate c : readCertificates(new ByteArrayInputStream(certificateBytes(data)))) {
				ks.setCertificateEntry("ca" + (n++), c);
			}
			tmf.init(ks);
		}
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				return (X509TrustManager) tm;
			}
		}
		throw new CertificateException("No X.509 trust manager is available.");
	}

	/**
	 * Limits the TLS protocols of the sockets another factory makes.
	 */
	private static class ProtocolSocketFactory extends SSLSocketFactory {
		private final SSLSocketFactory inner;
		private final String[] protocols;

		ProtocolSocketFactory(SSLSocketFactory inner, String[] protocols) {
			this.inner = inner;
			this.protocols = protocols;
		}

		private java.net.Socket limit(java.net.Socket s) {
			if (s instanceof javax.net.ssl.SSLSocket) {
				SSLParameters p = ((javax.net.ssl.SSLSocket) s).getSSLParameters();
				p.setProtocols(protocols);
				((javax.net.ssl.SSLSocket) s).setSSLParameters(p);
			}
			return s;
		}

		@Override
		public String[] getDefaultCipherSuites() {
			return inner.getDefaultCipherSuites();
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return inner.getSupportedCipherSuites();
		}

		@Override
		public java.net.Socket createSocket(java.net.Socket s, String host, int port, boolean autoClose) throws IOException {
			return limit(inner.createSocket(s, host, port, autoClose));
		}

		@Override
		public java.net.Socket createSocket(String host, int port) throws IOException {
			return limit(inner.createSocket(host, port));
		}

		@Override
		public java.net.Socket createSocket(String host, int port, java.net.InetAddress local, int localPort) throws IOException {
			return limit(inner.createSocket(host, port, local, localPort));
		}

		@Override
		public java.net.Socket createSocket(java.net.InetAddress host, int port) throws IOException {
			return limit(inner.createSocket(host, port));
		}

		@Override
		public java.net.Socket createSocket(java.net.InetAddress address, int port, java.net.InetAddress local, int localPort) throws IOException {
			return limit(inner.createSocket(address, port, local, localPort));
		}
	}

	private void writeRequest(HttpURLConnection conn, String method, byte[] body) throws IOException {
		LinkedHashMap<String, String> h = new LinkedHashMap<String, String>();
		String agent = findConfig("UserAgent");
		if (agent != null && agent.length() > 0) {
			h.put("User-Agent", agent);
		}
		if (accept != null && accept.length() > 0) {
			h.put("Accept", accept);
		}
		if (referer != null && referer.length() > 0) {
			h.put("Referer", referer);
		}
		if (authorization != null && authorization.length() > 0) {
			h.put("Authorization", authorization);
		} else if (authScheme == AUTH_BASIC && user.length() > 0) {
			h.put("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
		}
		String proxyAuthorization = findConfig("ProxyAuthorization");
		if (proxyAuthorization != null && proxyAuthorization.length() > 0) {
			h.put("Proxy-Authorization", proxyAuthorization);
		}
		if (useCompression) {
			h.put("Accept-Encoding", "gzip, deflate");
		}
		if (!cookies.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> c : cookies.entrySet()) {
				sb.append(sb.length() > 0 ? "; " : "").append(c.getKey()).append('=').append(c.getValue());
			}
			h.put("Cookie", sb.toString());
		}
		if (!configFlag("KeepAlive", false)) {
			h.put("Connection", "close");
		}
		if (contentEncoding != null && contentEncoding.length() > 0 && body != null) {
			h.put("Content-Encoding", contentEncoding);
		}
		boolean hasBody = body != null && body.length > 0 && !method.equals("GET") && !method.equals("HEAD");
		if (hasBody && contentType != null && contentType.length() > 0) {
			h.put("Content-Type", contentType);
		}
		for (String line : otherHeaders.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				h.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
		}
		if (!conn.getURL().getHost().equalsIgnoreCase(requestHost)) {
			h.remove("Authorization");
			h.remove("Cookie");
		}
		StringBuilder sent = new StringBuilder();
		sent.append(method).append(' ').append(conn.getURL().getFile().length() == 0 ? "/" : conn.getURL().getFile()).append(" HTTP/").append(httpVersion).append("\r\n");
		sent.append("Host: ").append(conn.getURL().getAuthority()).append("\r\n");
		for (Map.Entry<String, String> e : h.entrySet()) {
			conn.setRequestProperty(e.getKey(), e.getValue());
			sent.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		}
		if (hasBody) {
			sent.append("Content-Length: ").append(body.length).append("\r\n");
		}
		sentHeaders = sent.append("\r\n").toString();
		log(1, method + " " + conn.getURL());

		if (hasBody) {
			conn.setFixedLengthStreamingMode(body.length);
			conn.setDoOutput(true);
		}
		conn.connect();
		fireConnected(0, "OK");
		if (hasBody) {
			fireStartTransfer(0);
			try (OutputStream out = conn.getOutputStream()) {
				int off = 0;
				while (off < body.length) {
					int n = Math.min(0x10000, body.length - off);
					out.write(body, off, n);
					off += n;
					bytesTransferred += n;
					fireTransfer(0, off, (int) (off * 100L / body.length), java.util.Arrays.copyOfRange(body, off - n, off));
				}
			}
			fireEndTransfer(0);
			sentData = body;
		}
	}

	private void readStatus(HttpURLConnection conn) throws IOException {
		statusCode = conn.getResponseCode();
		String line = conn.getHeaderField(0);
		statusLine = line == null ? "HTTP/1.1 " + statusCode + " " + (conn.getResponseMessage() == null ? "" : conn.getResponseMessage()) : line;
		String version = statusLine.startsWith("HTTP/") ? statusLine.substring(5, statusLine.indexOf(' ') > 5 ? statusLine.indexOf(' ') : statusLine.length()) : "1.1";
		String text = conn.getResponseMessage() == null ? "" : conn.getResponseMessage();
		log(1, statusLine);
		if (listener != null) {
			listener.onStatus(version, statusCode, text);
		}
		if (serverListener != null) {
			serverListener.onStatus(statusCode, text);
		}
		responseHeaders.setLength(0);
		for (int i = 1;; i++) {
			String name = conn.getHeaderFieldKey(i);
			String value = conn.getHeaderField(i);
			if (name == null && value == null) {
				break;
			}
			if (name == null) {
				continue;
			}
			responseHeaders.append(name).append(": ").append(value).append("\r\n");
			if (listener != null) {
				listener.onHeader(name, value);
			}
			if (name.equalsIgnoreCase("Set-Cookie")) {
				fireSetCookie(value, conn.getURL());
			}
		}
	}

	private void fireSetCookie(String header, URL from) {
		String[] parts = header.split(";");
		int eq = parts[0].indexOf('=');
		if (eq <= 0 || listener == null) {
			return;
		}
		String expires = "", domain = cookieDomain != null ? cookieDomain : from.getHost(), path = "/";
		boolean secure = false;
		for (int i = 1; i < parts.length; i++) {
			String p = parts[i].trim();
			int e = p.indexOf('=');
			String k = e < 0 ? p : p.substring(0, e).trim();
			String v = e < 0 ? "" : p.substring(e + 1).trim();
			if (k.equalsIgnoreCase("expires")) {
				expires = v;
			} else if (k.equalsIgnoreCase("domain")) {
				domain = v;
			} else if (k.equalsIgnoreCase("path")) {
				path = v;
			} else if (k.equalsIgnoreCase("secure")) {
				secure = true;
			}
		}
		listener.onSetCookie(parts[0].substring(0, eq).trim(), parts[0].substring(eq + 1).trim(), expires, domain, path, secure);
	}

	private void readBody(HttpURLConnection conn, String method, long deadline) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = statusCode >= 400 ? conn.getErrorStream() : (method.equals("HEAD") ? null : conn.getInputStream());
		if (in != null) {
			String encoding = conn.getContentEncoding();
			if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
				in = new GZIPInputStream(in);
			} else if (encoding != null && encoding.equalsIgnoreCase("deflate")) {
				in = new InflaterInputStream(in);
			}
			fireStartTransfer(1);
			try {
				copy(in, out, conn, deadline);
			} finally {
				in.close();
			}
			fireEndTransfer(1);
		}
		responseBody = out.toByteArray();
	}

	private void drain(HttpURLConnection conn) {
		try {
			InputStream in = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null) {
				in.readAllBytes();
				in.close();
			}
		} catch (IOException ex) {
			conn.disconnect();
		}
	}

	/**
	 * Copies a body, reporting each block received when a connection is given.
	 */
	private void copy(InputStream in, ByteArrayOutputStream out, HttpURLConnection conn, long deadline) throws IOException {
		long length = conn == null ? -1 : conn.getContentLengthLong();
		byte[] buf = new byte[0x10000];
		int n;
		while ((n = in.read(buf)) > 0) {
			if (interrupted) {
				throw new SocketException("Connection reset: the request was interrupted.");
			}
			if (deadline > 0 && System.currentTimeMillis() > deadline) {
				throw new SocketTimeoutException("Connection timed out: the request took longer than allowed.");
			}
			out.write(buf, 0, n);
			if (conn != null) {
				bytesTransferred += n;
				fireTransfer(1, out.size(), length > 0 ? (int) (out.size() * 100L / length) : -1, java.util.Arrays.copyOf(buf, n));
			}
		}
	}

	private EngineRuntimeException socketError(IOException ex, String target) {
		String msg = ex.getMessage() == null ? ex.toString() : ex.getMessage();
		if (ex instanceof SocketTimeoutException) {
			return new NativeSocketException(10060, "System error: Connection timed out", ex);
		}
		if (ex instanceof ConnectException) {
			return new NativeSocketException(10061, "System error: Connection refused (" + target + ")", ex);
		}
		if (ex instanceof UnknownHostException) {
			return new NativeSocketException(11001, "Host not found: " + msg, ex);
		}
		if (ex instanceof SocketException && msg.toLowerCase().contains("reset")) {
			return new NativeSocketException(10054, "System error: Connection reset", ex);
		}
		if (ex instanceof javax.net.ssl.SSLException) {
			return new EngineRuntimeException("SSL error: " + msg, ex);
		}
		return new EngineRuntimeException(msg, ex);
	}

	/* ============================================================================================= */
	/* Events.                                                                                       */
	/* ============================================================================================= */

	private void log(int level, String message) {
		int wanted = (int) ConfigUtil.toLong(findConfig("LogLevel"), 0);
		if (listener != null && wanted >= level) {
			listener.onLog(level, message, "Info");
		}
	}

	private void fireConnected(int code, String text) {
		if (listener != null) {
			listener.onConnected(code, text);
			listener.onConnectionStatus("Connected", code, text);
		}
	}

	private void fireDisconnected(int code, String text) {
		if (listener != null) {
			listener.onDisconnected(code, text);
		}
	}

	private void fireRedirect(String location, boolean[] follow) {
		if (listener != null) {
			listener.onRedirect(location, follow);
		}
	}

	private void fireStartTransfer(int direction) {
		if (listener != null) {
			listener.onStartTransfer(direction);
		}
	}

	private void fireTransfer(int direction, long total, int percent, byte[] data) {
		if (listener != null) {
			listener.onTransfer(direction, total, percent, data);
		}
	}

	private void fireEndTransfer(int direction) {
		if (listener != null) {
			listener.onEndTransfer(direction);
		}
	}

	private void fireError(int code, String text) {
		if (listener != null) {
			listener.onError(code, text);
		}
		if (serverListener != null) {
			serverListener.onError(code, text);
		}
	}
}
