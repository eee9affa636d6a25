package DordeNor;

/**
Date range of the next <param>N</param> years, starting with the first of January of next year.
*/
class NextNYearsFunction extends RelativeDateFunction
{
	public NextNYearsFunction(Request2 d)
	{
		super(d);
	}

	@Override
	public String getName()
	{
		return "NEXT_N_YEARS";
	}

	@Override
	public ExpressionWrapper getStart()
	{
		// first day of next year
		TimeMark min = new TimeMark();
		// The year is taken after the shift, and month, day and time are reset, so the start is
		// midnight on 1 January.
		min.addYears(1);
		min = new TimeMark(min.getYear(), 1, 1, 0, 0, 0);
		return new ExpressionWrapper(DataType.DATETIME, request.getValueFormatter().format(min));
	}

	@Override
	public ExpressionWrapper getEnd()
	{
		// first day after the N years
		TimeMark max = new TimeMark();
		// The end is exclusive. Example: with count 2 in year Y, the range runs from 1 January Y+1
		// up to 1 January Y+3.
		max.addYears(1 + count);
		max = new TimeMark(max.getYear(), 1, 1, 0, 0, 0);
		return new ExpressionWrapper(DataType.DATETIME, request.getValueFormatter().format(max));
	}

}
