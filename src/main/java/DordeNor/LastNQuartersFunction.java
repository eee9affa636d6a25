/*
 * Yields the datetime range covering the count complete calendar quarters before the current one,
 * each bound being the first day of a month at midnight.
 */
package DordeNor;

class LastNQuartersFunction extends RelativeDateFunction {
	public LastNQuartersFunction(Request2 mc) {
		super(mc);
	}

	@Override
	public String getName() {
		return "LAST_N_QUARTERS";
	}

	@Override
	public ExpressionWrapper getStart() {
		TimeMark tmp = new TimeMark();
		// (month - 1) % 3 is how far into its quarter the month is; in August with count 2 that is
		// 1 + 6 = 7 months back, giving January 1.
		tmp.addMonths(-1 * (((tmp.getMonth() - 1) % 3) + 3 * count));
		tmp = new TimeMark(tmp.getYear(), tmp.getMonth(), 1, 0, 0, 0);
		return new ExpressionWrapper(DataType.DATETIME, request.getDateFormatter().format(tmp));
	}

	@Override
	public ExpressionWrapper getEnd() {
		TimeMark tmp = new TimeMark();
		// Same offset without the count, so August goes back 1 month to July 1, the start of the
		// current quarter, which closes the range.
		tmp.addMonths(-1 * ((tmp.getMonth() - 1) % 3));
		tmp = new TimeMark(tmp.getYear(), tmp.getMonth(), 1, 0, 0, 0);
		return new ExpressionWrapper(DataType.DATETIME, request.getDateFormatter().format(tmp));
	}
}
