package DordeNor;

/**
 * Base of the formatters that take a single value.
 */
public abstract class FormatterBase extends AttributeFormatter implements Formatter {

	@Override
	public String format(String[] values, String[] params) throws ServiceException {
		return formatAttributes(values, params);
	}
}
