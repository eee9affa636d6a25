package DordeNor;

/**
 * Fills the settings of an eBay call from its connection: the token, site, application keys and RuName
 * (also under the names the OAuth settings read: client_id, client_secret, refresh_token, callback_url);
 * the service URLs (production or sandbox by UseSandbox, unless the settings or the Other property name
 * them); and the HTTP settings (timeout, proxy, firewall, TLS server certificate, log file) under the
 * names the HTTP settings read.
 */
public class ConnectionConfigurer {

	public static final String COMPATIBILITY_LEVEL = "967";

	private static final String[][] SERVICE_URLS = {
		{ "TraidingApiUrl", "https://api.ebay.com/ws/api.dll", "https://api.sandbox.ebay.com/ws/api.dll" },
		{ "MerchandisingApiUrl", "https://svcs.ebay.com/MerchandisingService", "https://svcs.sandbox.ebay.com/MerchandisingService" },
		{ "FeedbackApiUrl", "https://svcs.ebay.com/FeedbackService", "https://svcs.sandbox.ebay.com/FeedbackService" },
		{ "BulkDataApiUrl", "https://webservices.ebay.com/BulkDataExchangeService", "https://webservices.sandbox.ebay.com/BulkDataExchangeService" },
		{ "FileTransferApiUrl", "https://storage.ebay.com/FileTransferService", "https://storage.sandbox.ebay.com/FileTransferService" },
		{ "access_token_url", "https://api.ebay.com/identity/v1/oauth2/token", "https://api.sandbox.ebay.com/identity/v1/oauth2/token" },
	};

	private static final String[] OAUTH_AUTHORIZE_URL = { "https://auth.ebay.com/oauth2/authorize", "https://auth.sandbox.ebay.com/oauth2/authorize" };
	private static final String[] SIGNIN_URL = { "https://signin.ebay.com/ws/eBayISAPI.dll?SignIn", "https://signin.sandbox.ebay.com/ws/eBayISAPI.dll?SignIn" };

	/** Connection property, HTTP setting. */
	private static final String[][] HTTP_SETTINGS = {
		{ "Timeout", "timeout" }, { "ProxyServer", "proxy_server" }, { "ProxyPort", "proxy_port" }, { "ProxyUser", "proxy_user" },
		{ "ProxyPassword", "proxy_password" }, { "ProxyAuthScheme", "proxy_authscheme" }, { "ProxySSLType", "proxy_ssltype" },
		{ "ProxyExceptions", "proxy_exceptions" }, { "ProxyAutoDetect", "proxy_auto" }, { "FirewallServer", "firewall_server" },
		{ "FirewallPort", "firewall_port" }, { "FirewallUser", "firewall_user" }, { "FirewallPassword", "firewall_password" },
		{ "FirewallType", "firewall_type" }, { "SSLServerCert", "sslcert" }, { "Logfile", "logfile" }, { "Verbosity", "verbosity" },
	};

	public static void configure(Request3 context, ConfigSource settings, Request2 connection) throws ConfigException {
		boolean sandbox = ConfigUtil.toBoolean(property(settings, connection, "UseSandbox"), false);
		int env = sandbox ? 2 : 1;
		for (String[] url : SERVICE_URLS) {
			if (ConfigUtil.isNullOrEmpty(settings.get(url[0]))) {
				settings.set(url[0], ConfigUtil.orDefault(property(settings, connection, url[0]), url[env]));
			}
		}
		boolean useOAuth = ConfigUtil.toBoolean(property(settings, connection, "UseOAuth"), false);
		settings.set("UseOAuth", String.valueOf(useOAuth));
		if (ConfigUtil.isNullOrEmpty(settings.get("authorize_url"))) {
			String[] authorize = useOAuth ? OAUTH_AUTHORIZE_URL : SIGNIN_URL;
			settings.set("authorize_url", ConfigUtil.orDefault(property(settings, connection, "authorize_url"), authorize[env - 1]));
		}

		setFrom(settings, "accesstoken", property(settings, connection, "OAuthAccessToken"));
		setFrom(settings, "OAuthRefreshToken", property(settings, connection, "OAuthRefreshToken"));
		settings.set("siteId", ConfigUtil.orDefault(property(settings, connection, "SiteID"), "0"));
		settings.set("compatibilityLevel", COMPATIBILITY_LEVEL);
		setFrom(settings, "oauthclientid", property(settings, connection, "OAuthClientId"));
		setFrom(settings, "oauthclientsecret", property(settings, connection, "OAuthClientSecret"));
		setFrom(settings, "devid", property(settings, connection, "DevID"));
		setFrom(settings, "runame", property(settings, connection, "RuName"));
		setFrom(settings, "CallbackUrl", property(settings, connection, "CallbackURL"));
		setFrom(settings, "verifier", property(settings, connection, "OAuthVerifier"));
		setFrom(settings, "client_id", settings.get("oauthclientid"));
		setFrom(settings, "client_secret", settings.get("oauthclientsecret"));
		setFrom(settings, "callback_url", settings.get("CallbackUrl"));
		if (ConfigUtil.isNullOrEmpty(settings.get("refresh_token"))) {
			setFrom(settings, "refresh_token", settings.get("OAuthRefreshToken"));
		}

		for (String[] s : HTTP_SETTINGS) {
			if (ConfigUtil.isNullOrEmpty(settings.get(s[1]))) {
				setFrom(settings, s[1], property(settings, connection, s[0]));
			}
		}
		if (connection != null && ConfigUtil.isNullOrEmpty(settings.get("logfile"))) {
			setFrom(settings, "logfile", connection.getLogFile());
		}
	}

	/**
	 * The value of a property: the settings' (the inputs of the call and the connection string), else the connection's.
	 */
	private static String property(ConfigSource settings, Request2 connection, String name) {
		String v = settings.get(name);
		return ConfigUtil.isNullOrEmpty(v) && connection != null ? connection.getProperty(name) : v;
	}

	private static void setFrom(ConfigSource settings, String name, String value) {
		if (!ConfigUtil.isNullOrEmpty(value)) {
			settings.set(name, value);
		}
	}
}
