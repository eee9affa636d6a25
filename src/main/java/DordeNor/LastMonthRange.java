package DordeNor;

/**
 * <p>The LastMonth range handler filters queries for the last month.
</p>
 *
 */
class LastMonthRange extends RelativeDateFunction {
    public LastMonthRange(Request2 request) {
        super(request);
    }
    @Override
	public String getName() {
        return "LAST_MONTH";
    }

    /**
     * Called during March, start is 1 February 00:00:00 and end is 1 March 00:00:00.
     */
    @Override
    public ExpressionWrapper getStart() {
        // start at the beginning of the previous month
        TimeMark mark = new TimeMark();
        // Step back one month first, then snap to day 1 at midnight.
        mark.addMonths(-1);
        TimeMark date = new TimeMark(mark.getYear(), mark.getMonth(), 1, 0, 0, 0);
        return new ExpressionWrapper(DataType.DATETIME, request.getFormatter().format(date));
    }
    @Override
	public ExpressionWrapper getEnd() {
        // stop at the beginning of the current month
        TimeMark mark = new TimeMark();
        TimeMark date = new TimeMark(mark.getYear(), mark.getMonth(), 1, 0, 0, 0);
        return new ExpressionWrapper(DataType.DATETIME, request.getFormatter().format(date));
    }
}
