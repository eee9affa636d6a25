package DordeNor;

/**
 * A select item that is a subquery, named by the subquery's SQL text unless it was given an alias.
 */
public class CastExpr extends Column {
	private ColumnExpr inner;
	private boolean aliased;

	/**
	 * @param name the name of the column
	 * @param aliased whether the name is an alias written in the statement
	 * @param inner the subquery
	 */
	public CastExpr(String name, boolean aliased, ColumnExpr inner) {
		super(null, name, aliased ? name : null);
		this.aliased = aliased;
		this.inner = inner;
	}

	public boolean isAliased() {
		return aliased;
	}

	@Override
	public ColumnExpr getExpression() {
		return inner;
	}

	public ColumnExpr getInner() {
		return inner;
	}

	@Override
	public Expression getInnerExpression() {
		return inner;
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.visitColumn(this);
	}

	@Override
	public Object clone() {
		CastExpr c = new CastExpr(name, aliased, (ColumnExpr) inner.clone());
		c.copyFrom(this);
		return c;
	}
}
