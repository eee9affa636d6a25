package DordeNor;

/**
 * The names under which the web host finds a user's auth token among the settings of a request.
 */
public class AuthKeys {

	/**
	 * The header the token is sent in.
	 */
	public static final String defaultAuthTokenKey = "x-rsb-authtoken";

	/**
	 * The other headers the token may come in.
	 */
	public static final String secondaryAuthTokenKey = "x-api-authtoken";
	public static final String tertiaryAuthTokenKey = "x-arc-authtoken";

	/**
	 * The name of the token as a query parameter (written <code>@authtoken</code>).
	 */
	public static final String authTokenKey = "authtoken";
}
