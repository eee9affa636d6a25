package DordeNor;

/**
 * OAuth on connect (InitiateOAuth): whether the connection gets and refreshes its access token
 * itself, and the operations that do it. Their rows carry the tokens as the credentials file keeps
 * them: <code>credentialstoken</code> (OAuthAccessToken=...;OAuthRefreshToken=...) and
 * <code>credentialsexpiresin</code> (seconds).
 */
public class OAuthManager {

	private final Connection3 connection;

	public OAuthManager(Connection3 connection) {
		this.connection = connection;
	}

	/**
	 * Whether InitiateOAuth is GETANDREFRESH or REFRESH.
	 */
	public boolean needsToken(ConnectionDecorator.Context context) {
		String mode = context.getProperty("InitiateOAuth");
		return "GETANDREFRESH".equalsIgnoreCase(mode) || "REFRESH".equalsIgnoreCase(mode);
	}

	/**
	 * The operation that gets a new token: GetOAuthAccessToken (with the OAuthVerifier, else in a
	 * browser) for GETANDREFRESH; for REFRESH the refresh of the connection's refresh token.
	 */
	public Command2 getTokenCommand() {
		if ("REFRESH".equalsIgnoreCase(connection.getProperty("InitiateOAuth"))) {
			return getRefreshCommand();
		}
		return new TokenCommand(new EbayAuthFunction(), ConfigUtil.isNullOrEmpty(connection.getProperty("OAuthVerifier")) ? "APP" : "WEB");
	}

	/**
	 * The operation that exchanges the refresh token for a new access token.
	 */
	public Command2 getRefreshCommand() {
		return new TokenCommand(new OAuthRefreshHandler(), null);
	}

	/**
	 * A token the credentials file holds (read into the connection's <code>_persist_credentialstoken</code>), or null.
	 */
	private String persisted(String name) {
		String tokens = connection.getProperty("_persist_credentialstoken");
		for (String pair : ConfigUtil.split(tokens, true, ";")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equalsIgnoreCase(name)) {
				return pair.substring(eq + 1);
			}
		}
		return null;
	}

	/**
	 * Runs a token operation for the connection and pushes its tokens in the form of the credentials file.
	 */
	private class TokenCommand implements Command2 {
		private final Command2 operation;
		private final String authMode;

		TokenCommand(Command2 operation, String authMode) {
			this.operation = operation;
			this.authMode = authMode;
		}

		@Override
		public void execute(final Request3 request) throws ServiceException {
			if (request.getObject("connection") == null) {
				request.setObject("connection", connection);
			}
			ConfigSource settings = request.getSettings();
			if (authMode != null) {
				settings.set("AuthMode", authMode);
				settings.set("BaseUrlType", "TraidingApiUrl");
			}
			if (ConfigUtil.isNullOrEmpty(settings.get("OAuthRefreshToken"))) {
				settings.set("OAuthRefreshToken", ConfigUtil.orDefault(persisted("OAuthRefreshToken"), connection.getProperty("OAuthRefreshToken")));
			}
			request.invoke(operation, settings, new RowListener() {
				@Override
				public void processRow(Cookie row) throws ServiceException {
					request.setOutput("credentialstoken", "OAuthAccessToken=" + row.get("OAuthAccessToken") + ";OAuthRefreshToken="
							+ ConfigUtil.defaultIfNull(row.get("OAuthRefreshToken"), ""));
					request.setOutput("credentialsexpiresin", row.get("ExpiresIn"));
					request.pushRow();
				}
			}, null);
		}
	}
}
