/*
 * Formatter that ignores its input and parameters and returns the current time from TimeMark.now()
 * in its "file" format.
 */
package DordeNor;

public class SystemFileTimeFunction extends FormatterBase implements Formatter
{
	@Override
	public String getDescription()
	{
		StringBuilder sb = new StringBuilder();
		
		// The description is a fixed info block except for the title, which is built from
		// ConfigUtil.simpleName(this) in lower case.
		sb.append("<rsb:info title='[rss:attr | ").append(ConfigUtil.simpleName(this).toLowerCase()).append("()]' desc='Returns the date and time for the current system file time.'>");
		sb.append("<ns prefix='Date'           name=http://www.formatters.example/formatters/date />");
		sb.append("<output desc='Current system file time expressed as a date and time.'/>");
		sb.append("</rsb:info>");
		
		return sb.toString();
	}

	@Override
	public String format(String value, String[] params) throws ConfigException
	{
		return TimeMark.now().format("file"); //$NON-NLS-1$
	}
}
