package DordeNor;

/**
 * The length of a value that is not text: the number of characters of its text form, or null for null.
 */
public class DefaultFunctionEvaluator {

	public Object evaluate(Object[] args) {
		if (args == null || args.length == 0 || args[0] == null) {
			return null;
		}
		return Integer.valueOf(TypeConverter.asString(args[0], "").length());
	}
}
