package DordeNor;

/**
 * A sort key of ORDER BY: expression [ASC | DESC] [NULLS FIRST | NULLS LAST].
 */
public class FromEntry implements Serializable2 {
	private final Expression expression;
	private final SortDirection direction;
	private final boolean nullOrder;
	private final boolean nullsFirst;

	public FromEntry(Expression expression, SortDirection direction) {
		this(expression, direction, false, false);
	}

	/**
	 * @param nullOrder whether the place of NULLs is given (NULLS FIRST / NULLS LAST)
	 * @param nullsFirst NULLS FIRST rather than NULLS LAST
	 */
	public FromEntry(Expression expression, SortDirection direction, boolean nullOrder, boolean nullsFirst) {
		this.expression = expression;
		this.direction = direction == null ? SortDirection.Asc : direction;
		this.nullOrder = nullOrder;
		this.nullsFirst = nullsFirst;
	}

	public Expression getExpression() {
		return expression;
	}

	/**
	 * The name of the sort column.
	 */
	public String getColumn() {
		return expression instanceof Column ? ((Column) expression).getName() : expression.toString();
	}

	/**
	 * The sort key as SQL: expression [DESC].
	 */
	public String getText() {
		return expression + (direction == SortDirection.Desc ? " DESC" : "");
	}

	public SortDirection getDirection() {
		return direction;
	}

	public boolean getNullOrder() {
		return nullOrder;
	}

	public boolean getNullOrdering() {
		return nullOrder;
	}

	public boolean getCollation() {
		return nullsFirst;
	}

	@Override
	public Object clone() {
		return new FromEntry((Expression) expression.clone(), direction, nullOrder, nullsFirst);
	}
}
