package DordeNor;

/**
 * The data source refused the access token: a new one must be got before the request is sent again.
 */
public class ReauthenticationRequiredException extends ConfigException {

	private static final long serialVersionUID = 1L;

	public ReauthenticationRequiredException(String message) {
		super("ReauthenticationRequired", message);
	}

	public ReauthenticationRequiredException(String message, Throwable cause) {
		super("ReauthenticationRequired", message, cause);
	}
}
