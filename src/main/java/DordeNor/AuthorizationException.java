package DordeNor;

/**
 * The data source refused the credentials of a request (an expired or revoked token).
 */
public class AuthorizationException extends ConfigException {

	private static final long serialVersionUID = 1L;

	public AuthorizationException(String message) {
		super("AuthorizationException", message);
	}

	public AuthorizationException(String message, Throwable cause) {
		super("AuthorizationException", message, cause);
	}
}
