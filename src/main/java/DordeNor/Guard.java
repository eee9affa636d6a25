package DordeNor;

/**
 * Checks the conditions a class requires of its use.
 */
public class Guard {

	/**
	 * Fails with the message when the condition does not hold.
	 */
	public static void check(boolean condition, String message) {
		if (!condition) {
			throw new IllegalStateException(message);
		}
	}
}
