/*
 * Builds value readers for date, time and timestamp columns and converts text through them. create
 * picks the reader class and the parser and formatter patterns from the column's data type and
 * decides what blank input becomes. convertValue then parses the text.
 */
package DordeNor;

class DateTimeValue extends ValueReader
{
	private static TextPattern defaultPeriod = new TextPattern(1, 1, 1, 0, 0, 0, 0);
	private TextPattern period;
	
	
	public static DateTimeValue create(ExecutionContext a, ColumnDescriptor c)
		throws ServiceException
	{
		DateTimeValue obj = null;
		ValueFormatter format = parserFor(a);
		ValueFormatter dateFormat = formatterFor(a);
		
		// With MinimumDateTime on, blank input always yields the default period; otherwise only
		// non-nullable columns get it, and nullable columns get null.
		boolean min = (a != null && a.getOption("MinimumDateTime", false));
							
		switch (c.getDataType())
		{
			// Types 91 and 92 each get a clone of the parser with a fixed date-only or
			// time-with-fraction pattern. Type 93 keeps the parser and clones the formatter only
			// when useIndependentTime is true.
			case 91:
				obj = new DateTimeValue();
									
				format = format.clone();
				format.setFormat("yyyy-MM-dd");
				format.setDateFormat("yyyy-MM-dd");
							
				break;
						
			case 92:
				obj = new TimeValue();
							
				format = format.clone();
				format.setFormat("HH:mm:ss.fff");
				format.setTimeFormat("HH:mm:ss.fff");
							
				break;
							
			case 93:
				obj = new DateTimeValue();
							
				String indepTime = c.getProperty("useIndependentTime");
				if (StringUtil.toBoolean(indepTime, false))
				{
					dateFormat = dateFormat.clone();
					dateFormat.setDependentTime(false);
				}
							
				break;
		}
		
		obj.initialize(c, format, dateFormat);
				
		if (min)			
			obj.period = defaultPeriod;
		else if (c != null)					
			obj.period = ((c.isNullable()) ? null : defaultPeriod);
		
		return obj;
	}
	
	@Override
	public Object convertValue(String s, int a, int b)
		throws ServiceException
	{
		Object obj;
		int tp = column.getDataType();
		
		if (a == 12)
		{
			// text value, parsed with the column's own type
			Object value = this.parser.parse(s, tp, b);
			
			return this.formatter.format(value);
		}
		else
		{
			// Blank input returns the period chosen in create instead of parsing.
			if (StringUtil.isBlank(s))
			{
				obj = period;
			}
			else
				obj = this.parser.parse(s, a, b);

			return obj;
		}				
	}
}
