package DordeNor;

/**
 * The settings of a REST operation: its HTTP settings ({@link HttpRequestConfig}) and what it reads
 * from its input: <code>url</code>, <code>method</code> (GET by default), <code>format</code> of the
 * response ({@link ResponseFormat}, JSON by default) and <code>postdata</code>, the body to send.
 */
public class OperationSettings extends HttpRequestConfig {

	private String httpMethod = "GET";
	private ResponseFormat format = ResponseFormat.JSON;
	private String postData = null;

	public OperationSettings() throws ConfigException {
		super(new ConfigSource());
	}

	/**
	 * Reads the operation's own settings from its input.
	 */
	public void loadConfig(ConfigSource config) throws ConfigException {
		if (!ConfigUtil.isNullOrEmpty(config.get("url"))) {
			setUrl(config.get("url"));
		}
		if (!ConfigUtil.isNullOrEmpty(config.get("method"))) {
			httpMethod = config.get("method").toUpperCase();
		}
		if (!ConfigUtil.isNullOrEmpty(config.get("format"))) {
			format = ResponseFormat.parse(config.get("format"));
		}
		postData = config.get("postdata");
	}

	/**
	 * Reads the HTTP settings (headers, cookies, authentication, proxy, TLS, timeouts ...) from the input.
	 */
	public void applyConfig(ConfigSource config) throws ConfigException {
		try {
			configure(config instanceof Cookie ? (Cookie) config : new Cookie(config.getName(), config));
		} catch (ConfigException ex) {
			throw ex;
		} catch (ServiceException ex) {
			throw new ConfigException(ex.getSource(), ex.getMessage(), ex);
		}
	}

	/**
	 * Takes the settings the response handler adds (the paths at which it finds errors).
	 */
	public void setOptions(Cookie options) throws ConfigException {
		try {
			applyRetryRules(options);
		} catch (ConfigException ex) {
			throw ex;
		} catch (ServiceException ex) {
			throw new ConfigException(ex.getSource(), ex.getMessage(), ex);
		}
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	/**
	 * Whether redirects are followed.
	 */
	public void setEnabled(boolean enabled) throws ConfigException {
		try {
			setFollowRedirects(enabled);
		} catch (ConfigException ex) {
			throw ex;
		} catch (ServiceException ex) {
			throw new ConfigException(ex.getSource(), ex.getMessage(), ex);
		}
	}

	/**
	 * The Authorization header.
	 */
	public void setAuthorization(String authorization) {
		setAuthentication(authorization);
	}

	public boolean isStreaming() {
		return format.isStreaming();
	}

	public String getPostData() {
		return postData;
	}

	public ResponseFormat getFormat() {
		return format;
	}
}
