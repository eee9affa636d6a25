package DordeNor;

/**
 * A query used as a value: (SELECT ...).
 */
public class ColumnExpr extends Expression {
	private SelectClause query;

	public ColumnExpr(SelectClause query) {
		this.query = query;
	}

	public SelectClause getQuery() {
		return query;
	}

	public SelectClause getSource() {
		return query;
	}

	@Override
	public SelectClause getExpression() {
		return query;
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		query.accept(visitor);
	}

	@Override
	public Object clone() {
		return new ColumnExpr((SelectClause) query.clone());
	}
}
