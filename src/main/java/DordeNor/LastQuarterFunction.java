/*
 * Builds start and end datetime expressions for the quarter before the current one. Each is the
 * first day of a month at midnight, formatted by the request's formatter.
 */
package DordeNor;

class LastQuarterFunction extends RelativeDateFunction
{
	public LastQuarterFunction(Request2 connection)
	{
		super(connection);
	}

	@Override
	public String getName()
	{
		return "LAST_QUARTER";
	}
	
	@Override
	public ExpressionWrapper getStart()
	{
		TimeMark date = new TimeMark();
		
		int month = date.getMonth();
		// When getMonth returns 5, the offset is -(1 + 3) = -4, so the start is day 1 of month 1.
		int months = -1 * ((month - 1) % 3 + 3);
		date.addMonths(months);
		date = new TimeMark(date.getYear(), date.getMonth(), 1, 0, 0, 0);
		
		return new ExpressionWrapper(DataType.DATETIME, request.getFormatter().format(date));
	}

	@Override
	public ExpressionWrapper getEnd()
	{
		TimeMark date = new TimeMark();
		
		int month = date.getMonth();
		// For month 5 the offset is -1, which gives day 1 of month 4, the first month of the
		// current quarter.
		int months = -1 * ((month - 1) % 3);
		date.addMonths(months);
		date = new TimeMark(date.getYear(), date.getMonth(), 1, 0, 0, 0);
		
		return new ExpressionWrapper(DataType.DATETIME, request.getFormatter().format(date));
	}
}
