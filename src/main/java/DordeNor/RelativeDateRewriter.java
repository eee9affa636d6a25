package DordeNor;

/**
 * Rewrites the relative date ranges of the conditions of a query, col = LAST_MONTH or
 * col = LAST_N_QUARTERS(3), as conditions on dates: col &gt;= start AND col &lt; end.
 */
final class RelativeDateRewriter extends QueryRewriter {

	private final Request2 connection;

	public RelativeDateRewriter(Request2 connection) {
		this.connection = connection;
	}

	/**
	 * The range a name stands for, or null when it names none.
	 */
	public RelativeDateFunction create(String name) {
		RelativeDateFunction[] ranges = { new LastMonthRange(this.connection), new LastQuarterFunction(this.connection),
				new LastNQuartersFunction(this.connection), new NextNYearsFunction(this.connection) };
		for (RelativeDateFunction range : ranges) {
			if (range.getName().equalsIgnoreCase(name)) {
				return range;
			}
		}
		return null;
	}

	@Override
	protected AbstractRowSource rewriteCondition(AbstractRowSource cond) throws Exception {
		if (cond instanceof ColumnFilter && ((ColumnFilter) cond).getOperator() == Operator.EQUAL && !((ColumnFilter) cond).isNegated()) {
			ColumnFilter f = (ColumnFilter) cond;
			Expression right = f.getRight();
			RelativeDateFunction range = null;
			if (right instanceof FunctionCall2) {
				FunctionCall2 call = (FunctionCall2) right;
				range = create(call.getName());
				if (range != null && call.getArguments().size() > 0) {
					range.setCount(call.getArguments().get(0).evaluate().getInt());
				}
			} else if (right instanceof NamedColumn && ((NamedColumn) right).getTable() == null) {
				range = create(((NamedColumn) right).getName());
			}
			if (range != null) {
				return new BinaryFilter(new ColumnFilter(f.getLeft(), Operator.BIGGER_EQUAL, range.getStart()), LogicalOperator.And,
						new ColumnFilter(f.getLeft(), Operator.SMALLER, range.getEnd()));
			}
		}
		return super.rewriteCondition(cond);
	}
}
