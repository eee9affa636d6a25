package DordeNor;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

/**
 * The OAuth steps of the eBay operations: the authorization URL, the user's consent (in a browser,
 * with a local server at the callback URL to receive the answer) and the token endpoint
 * (grant types authorization_code and refresh_token, the client authenticated with HTTP Basic).
 * The operation's settings fill what the OAuth settings leave empty (client id and secret, token URL,
 * refresh token, scope).
 */
public class OAuthHelper {

	/** Authorization modes. */
	public static final int MODE_WEB = 0, MODE_APP = 1;

	/**
	 * The URL the user opens to grant access: the authorize URL with, for the authorization_code grant,
	 * client_id, redirect_uri, response_type=code, scope and state, and the other parameters of the
	 * settings (for eBay's sign-in, RUName, SessID and ruparams).
	 */
	public static String buildAuthorizeUrl(OAuthConfig config, Request3 request, boolean encode) throws ConfigException {
		fillFromSettings(config, request);
		String base = config.getAuthorizeUrl();
		if (ConfigUtil.isNullOrEmpty(base)) {
			throw new ConfigException("OAuth", "No authorization URL (authorize_url) is set.");
		}
		StringBuilder query = new StringBuilder();
		if ("authorization_code".equalsIgnoreCase(config.getGrantType())) {
			append(query, "client_id", config.getClientId(), encode);
			append(query, "response_type", "code", encode);
			if (!config.getParams().containsKey("scope")) {
				append(query, "scope", config.getScope(), encode);
			}
		}
		Hashtable params = config.getParams();
		for (Enumeration e = params.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			append(query, name, (String) params.get(name), encode);
		}
		if (query.length() == 0) {
			return base;
		}
		return base + (base.indexOf('?') >= 0 ? "&" : "?") + query;
	}

	private static void append(StringBuilder query, String name, String value, boolean encode) throws ConfigException {
		if (ConfigUtil.isNullOrEmpty(value)) {
			return;
		}
		query.append(query.length() > 0 ? "&" : "").append(name).append('=').append(encode ? ConfigUtil.urlEncode(value) : value);
	}

	/**
	 * Gets the user's consent and, for the authorization_code grant, exchanges the code for tokens. With a
	 * verifier (the code the user brought back) the code is exchanged at once. Without one, MODE_APP
	 * opens the authorization URL in a browser and waits (webservertimeout seconds) for eBay to send the
	 * browser back to the callback URL; MODE_WEB needs the verifier.
	 */
	public static void authorize(OAuthConfig config, Request3 request, boolean exchangeCode, int mode) throws ConfigException {
		fillFromSettings(config, request);
		boolean codeGrant = "authorization_code".equalsIgnoreCase(config.getGrantType());
		if (ConfigUtil.isNullOrEmpty(config.getVerifier()) || !codeGrant) {
			if (mode != MODE_APP) {
				throw new ConfigException("OAuth", "The OAuthVerifier is required: open the URL of GetOAuthAuthorizationURL, grant access and give the code eBay returns.");
			}
			Hashtable<String, String> answer = waitForCallback(config, buildAuthorizeUrl(config, request, true));
			if (codeGrant) {
				String code = answer.get("code");
				if (ConfigUtil.isNullOrEmpty(code)) {
					throw new ConfigException("OAuth", config.getFailureMessage() + " " + ConfigUtil.orDefault(answer.get("error_description"), ConfigUtil.orDefault(answer.get("error"), "No code was returned.")));
				}
				config.setVerifier(code);
			}
		}
		if (codeGrant && exchangeCode) {
			requestToken(config, request, true, 0);
		}
	}

	/**
	 * Posts to the token endpoint: grant authorization_code (code = the verifier, redirect_uri) or
	 * refresh_token (the grant type "refresh" stands for it), scope when set. The access token goes to
	 * the config's token, <code>refresh_token</code>, <code>expires_in</code> and <code>token_type</code>
	 * to its parameters when <code>setParams</code>. A timeout of 0 keeps the settings' timeout.
	 */
	public static void requestToken(OAuthConfig config, Request3 request, boolean setParams, int timeout) throws ConfigException {
		fillFromSettings(config, request);
		String grant = config.getGrantType();
		if (ConfigUtil.isNullOrEmpty(grant) || grant.equalsIgnoreCase("refresh")) {
			grant = "refresh_token";
		}
		String url = config.getAccessTokenUrl();
		if (ConfigUtil.isNullOrEmpty(url)) {
			throw new ConfigException("OAuth", "No token URL (access_token_url) is set.");
		}

		StringBuilder body = new StringBuilder();
		append(body, "grant_type", grant, true);
		if (grant.equals("authorization_code")) {
			append(body, "code", config.getVerifier(), true);
			String redirect = (String) config.getExtraParams().get("redirect_uri");
			append(body, "redirect_uri", redirect != null ? redirect : (String) config.getParams().get("redirect_uri"), true);
		} else if (grant.equals("refresh_token")) {
			if (ConfigUtil.isNullOrEmpty(config.getRefreshToken())) {
				throw new ConfigException("OAuth", "No refresh token (OAuthRefreshToken) is set.");
			}
			append(body, "refresh_token", config.getRefreshToken(), true);
			String scope = (String) config.getParams().get("scope");
			append(body, "scope", scope != null ? scope : config.getScope(), true);
		}

		HttpRequestConfig http = new HttpRequestConfig(request.getSettings());
		http.setUrl(url);
		http.setContentType("application/x-www-form-urlencoded");
		http.setAccept("application/json");
		if (timeout > 0) {
			http.setTimeout(timeout);
		}
		http.addErrorMessagePath("/json/error_description");
		http.addErrorCodePath("/json/error");
		Hashtable headers = config.getNestedParams();
		for (Enumeration e = headers.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			http.setVariable(name, (String) headers.get(name));
		}
		if (http.getVariable("Authorization") == null && !ConfigUtil.isNullOrEmpty(config.getClientId())) {
			http.setVariable("Authorization", "Basic " + ConfigUtil.base64Encode(config.getClientId() + ":" + config.getClientSecret()));
		}
		HttpRequestEngine engine = new HttpRequestEngine(http);
		engine.setRequestBody(body.toString());
		String response;
		try {
			response = new ContentFetcher().fetch(engine);
		} finally {
			engine.reset();
		}

		JsonNode json = new JsonNode();
		json.load(response);
		String token = value(json, "/access_token");
		if (ConfigUtil.isNullOrEmpty(token)) {
			throw new ConfigException("OAuth", "The token endpoint returned no access token: " + response);
		}
		config.setToken(token);
		String refresh = value(json, "/refresh_token");
		if (!ConfigUtil.isNullOrEmpty(refresh)) {
			config.setRefreshToken(refresh);
		}
		if (setParams) {
			putParam(config, "refresh_token", refresh);
			putParam(config, "expires_in", value(json, "/expires_in"));
			putParam(config, "token_type", value(json, "/token_type"));
		}
	}

	private static void putParam(OAuthConfig config, String name, String value) {
		if (!ConfigUtil.isNullOrEmpty(value)) {
			config.getParams().put(name, value);
		}
	}

	private static String value(JsonNode json, String path) throws EngineRuntimeException {
		if (!json.exists(path)) {
			return null;
		}
		json.setXPath(path);
		return json.getValue();
	}

	/**
	 * Fills the empty OAuth settings from the operation's settings and its connection.
	 */
	private static void fillFromSettings(OAuthConfig config, Request3 request) throws ConfigException {
		if (request == null) {
			return;
		}
		ConfigSource s = request.getSettings();
		Object connection = request.getObject("connection");
		if (connection instanceof Request2) {
			ConnectionConfigurer.configure(request, s, (Request2) connection);
		}
		if (ConfigUtil.isNullOrEmpty(config.getClientId())) {
			config.setClientId(ConfigUtil.orDefault(s.get("client_id"), s.get("OAuthClientId")));
		}
		if (ConfigUtil.isNullOrEmpty(config.getClientSecret())) {
			config.setClientSecret(ConfigUtil.orDefault(s.get("client_secret"), s.get("OAuthClientSecret")));
		}
		if (ConfigUtil.isNullOrEmpty(config.getAccessTokenUrl())) {
			config.setAccessTokenUrl(s.get("access_token_url"));
		}
		if (ConfigUtil.isNullOrEmpty(config.getAuthorizeUrl())) {
			config.setAuthorizeUrl(s.get("authorize_url"));
		}
		if (ConfigUtil.isNullOrEmpty(config.getRefreshToken())) {
			config.setRefreshToken(ConfigUtil.orDefault(s.get("refresh_token"), s.get("OAuthRefreshToken")));
		}
		if (ConfigUtil.isNullOrEmpty(config.getScope()) && !ConfigUtil.isNullOrEmpty(s.get("scope"))) {
			config.setScope(s.get("scope"));
		}
	}

	/**
	 * Opens the URL in a browser (LaunchBrowserCmd, or the desktop's) and returns the query of the first
	 * request the browser makes to the callback URL.
	 */
	private static Hashtable<String, String> waitForCallback(final OAuthConfig config, String url) throws ConfigException {
		String callback = config.getCallbackUrl();
		if (ConfigUtil.isNullOrEmpty(callback)) {
			throw new ConfigException("OAuth", "A CallbackURL (http://localhost:port) is required to receive the answer of the authorization in APP mode.");
		}
		final Hashtable<String, String> answer = new Hashtable<String, String>();
		final CountDownLatch done = new CountDownLatch(1);
		HttpServer server;
		try {
			URI cb = new URI(callback);
			server = HttpServer.create(new InetSocketAddress(cb.getHost(), cb.getPort() > 0 ? cb.getPort() : 80), 0);
			server.createContext(cb.getPath() == null || cb.getPath().length() == 0 ? "/" : cb.getPath(), ex -> {
				String q = ex.getRequestURI().getRawQuery();
				if (q != null) {
					for (String pair : q.split("&")) {
						int eq = pair.indexOf('=');
						if (eq > 0) {
							answer.put(ConfigUtil.urlDecode(pair.substring(0, eq)), ConfigUtil.urlDecode(pair.substring(eq + 1)));
						}
					}
				}
				byte[] page = ("<html><body>" + (answer.containsKey("error") ? config.getFailureMessage() : config.getSuccessMessage()) + "</body></html>")
						.getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				ex.sendResponseHeaders(200, page.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(page);
				}
				done.countDown();
			});
			server.start();
		} catch (Exception ex) {
			throw new ConfigException("OAuth", "Unable to listen at the callback URL " + callback + ": " + ex.getMessage(), ex);
		}
		try {
			openBrowser(config, url);
			if (!done.await(config.getWebServerTimeout(), TimeUnit.SECONDS)) {
				throw new ConfigException("OAuth", "No answer came back to " + callback + " within " + config.getWebServerTimeout() + " seconds.");
			}
			return answer;
		} catch (InterruptedException ex) {
			throw new ConfigException("OAuth", "The authorization was interrupted.", ex);
		} finally {
			server.stop(0);
		}
	}

	private static void openBrowser(OAuthConfig config, String url) throws ConfigException {
		try {
			String cmd = config.getLaunchBrowserCmd();
			if (!ConfigUtil.isNullOrEmpty(cmd)) {
				new ProcessBuilder(cmd, url).start();
			} else if (java.awt.Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE)) {
				java.awt.Desktop.getDesktop().browse(new URI(url));
			} else {
				throw new ConfigException("OAuth", "No browser can be opened here; open " + url + " yourself, or use the WEB mode with the OAuthVerifier.");
			}
		} catch (IOException | java.net.URISyntaxException ex) {
			throw new ConfigException("OAuth", "Unable to open a browser at " + url + ": " + ex.getMessage(), ex);
		}
	}
}
