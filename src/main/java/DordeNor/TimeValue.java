package DordeNor;

/**
 * Reads the values of a TIME column: only the time of day of a value is kept.
 */
class TimeValue extends DateTimeValue
{
	@Override
	public Object convertValue(String s, int a, int b)
		throws ServiceException
	{
		Object value = super.convertValue(s, a, b);
		if (value instanceof TextPattern)
		{
			TextPattern t = (TextPattern) value;
			return new TextPattern(1970, 1, 1, t.getHour(), t.getMinute(), t.getSecond(), t.getMillisecond());
		}
		return value;
	}
}
