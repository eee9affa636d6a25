package DordeNor;

/**
 * A range of dates relative to today that a query names in place of a date: WHERE col = LAST_MONTH,
 * or with a count, WHERE col = LAST_N_QUARTERS(3). The range runs from its start (included) to its end
 * (excluded), both in the date format of the connection.
 */
abstract class RelativeDateFunction {

	protected final Request2 request;

	/**
	 * The N of a range of the last or next N periods.
	 */
	protected int count;

	protected RelativeDateFunction(Request2 request) {
		this.request = request;
	}

	public abstract String getName();

	public abstract ExpressionWrapper getStart();

	public abstract ExpressionWrapper getEnd();

	public void setCount(int count) {
		this.count = count;
	}
}
