package DordeNor;

/**
 * Base of the SQL functions written as formatters: they get the values of their arguments as text, as
 * the parameters of the formatter, and give their result as text. FormatterFunction runs them as SQL
 * functions.
 */
public abstract class ScalarFunction implements Formatter {

	@Override
	public String format(String[] values, String[] params) throws ServiceException {
		return evaluate(params == null ? new String[0] : params);
	}

	/**
	 * Computes the function of the text of its arguments; null stands for a null argument or result.
	 */
	public abstract String evaluate(String[] args) throws ServiceException;
}
