package DordeNor;

/**
 * Reads numbers from the text of function arguments.
 */
public class NumberParser {

	/**
	 * Reads the text into result[0]; false, and result unchanged, when it is not a number.
	 */
	public static boolean tryParse(String text, double[] result) {
		if (text == null) {
			return false;
		}
		try {
			result[0] = Double.parseDouble(text.trim());
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	/**
	 * Fails with the error of an argument of a function that is not a number.
	 */
	public static void reportInvalid(String function, String text) throws ConfigException {
		throw Messages.create(function, "The value [{0}] is not a valid number.", new Object[] { text });
	}
}
