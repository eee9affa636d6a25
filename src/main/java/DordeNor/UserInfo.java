package DordeNor;

/**
 * The user a script runs for in the web host: the request the user sent ({@link ServiceUrl}, its
 * URL and settings, which carry the user's auth token) and the response the script writes.
 */
public class UserInfo {

	private final ServiceUrl settings;
	private final ScriptResponse response;

	public UserInfo(ServiceUrl settings, ScriptResponse response) {
		this.settings = settings;
		this.response = response;
	}

	public ServiceUrl getSettings() {
		return settings;
	}

	public ScriptResponse getResponse() {
		return response;
	}
}
