/*
 * A formatter that cuts a value to at most the character count given in its first parameter.
 */
package DordeNor;

public class TruncateFunction extends FormatterBase implements Formatter
{
	@Override
	public String getHelp()
	{
		return "<rsb:info title='[rss:attr | truncate(integer_count)]' desc='Truncates the attribute value to the number of characters specified by the parameter.'><ns prefix=String         name=http://www.formatters.example/formatters/string /><input name='count' desc='The number of characters in the resulting string.' required='true' /><output desc='The truncated string.'/></rsb:info>";
	}

	@Override
	public String format(String value, String[] params) throws ConfigException
	{
		if (params.length < 1)
			throw new ConfigException(ConfigUtil.nameOf(this), "You must set one parameter.");

		int cnt = ConfigUtil.toInt(params[0], 1);

		// With count 3, "abcdef" becomes "abc"; a negative count, or one at least the value's
		// length, returns the value unchanged.
		if (cnt >= 0)
		{
			if (value.length() > cnt)
				value = value.substring(0, cnt);
		}
		return value;
	}
}
