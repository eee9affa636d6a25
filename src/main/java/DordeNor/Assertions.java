package DordeNor;

/**
 * Checks of conditions the code relies on, made when assertions are enabled (java -ea).
 */
final class Assertions {

	private Assertions() {
	}

	static void check(boolean condition) {
		assert condition;
	}

	static void check(boolean condition, String message) {
		assert condition : message;
	}
}
