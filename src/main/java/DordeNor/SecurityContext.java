package DordeNor;

/**
 * The user of the request the current thread serves in the web host.
 */
public class SecurityContext {

	private static final ThreadLocal<UserInfo> current = new ThreadLocal<UserInfo>();

	/**
	 * Makes the user the current one of this thread; null ends it.
	 */
	public static void setCurrentUser(UserInfo user) {
		if (user == null) {
			current.remove();
		} else {
			current.set(user);
		}
	}

	public static UserInfo getCurrentUser() {
		return current.get();
	}

	public static UserInfo getCurrent() {
		return getCurrentUser();
	}
}
