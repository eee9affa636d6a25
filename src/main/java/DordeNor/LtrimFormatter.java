package DordeNor;

/**
 * <code>[rss:attr | ltrim()]</code>: the attribute value without its leading white space.
 */
public class LtrimFormatter extends FormatterBase implements Formatter {

	@Override
	public String getDescription() {
		return "<rsb:info title='[rss:attr | ltrim()]' desc='Returns the attribute value with leading white space removed.'>"
				+ "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
				+ "<output desc='The attribute value with leading white space removed.'/></rsb:info>";
	}

	@Override
	public String format(String value, String[] params) throws ServiceException {
		if (value == null) {
			return null;
		}
		int i = 0;
		while (i < value.length() && Character.isWhitespace(value.charAt(i))) {
			i++;
		}
		return value.substring(i);
	}
}
