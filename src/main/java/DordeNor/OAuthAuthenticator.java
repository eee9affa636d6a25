package DordeNor;

/**
 * Gets a new access token for a connection whose token was refused: with InitiateOAuth set (REFRESH or
 * GETANDREFRESH) the connection's refresh token is exchanged at the token endpoint and the new tokens
 * become the connection's OAuthAccessToken and OAuthRefreshToken.
 */
public class OAuthAuthenticator {

	private final Connection3 connection;
	private final OAuthConfig config;

	/**
	 * @param config the OAuth settings to use; null to read them from the connection
	 */
	public OAuthAuthenticator(Connection3 connection, OAuthConfig config) {
		this.connection = connection;
		this.config = config;
	}

	public void ensureAuthenticated(CallType callType) throws ConfigException {
		if (callType == CallType.CALL_DISCONNECT) {
			return;
		}
		String mode = connection.getProperty("InitiateOAuth");
		if (ConfigUtil.isNullOrEmpty(mode) || mode.equalsIgnoreCase("OFF")) {
			throw new ReauthenticationRequiredException("eBay refused the access token and InitiateOAuth is OFF: set a new OAuthAccessToken, or set InitiateOAuth to REFRESH or GETANDREFRESH.");
		}
		OAuthConfig oc = config != null ? config : new OAuthConfig();
		oc.setGrantType("refresh_token");
		Request3 request = new Request3();
		request.setObject("connection", connection);
		OAuthHelper.requestToken(oc, request, true, 0);
		if (connection instanceof Request2) {
			((Request2) connection).setProperty("OAuthAccessToken", oc.getToken());
			((Request2) connection).setProperty("OAuthRefreshToken", oc.getRefreshToken());
		}
	}
}
