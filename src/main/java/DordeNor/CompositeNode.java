package DordeNor;

/**
 * Two queries combined: left UNION [ALL] | INTERSECT | EXCEPT right.
 */
public class CompositeNode extends SelectClause {
	private SelectClause left;
	private SelectClause right;
	private String operator;

	public CompositeNode(ApiContext context) {
		super(context);
	}

	/**
	 * @param operator UNION, UNION ALL, INTERSECT or EXCEPT
	 */
	public CompositeNode(SelectClause left, String operator, SelectClause right, ApiContext context) {
		super(context);
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public SelectClause getLeft() {
		return left;
	}

	public SelectClause getRight() {
		return right;
	}

	public String getOperator() {
		return operator;
	}

	public boolean isAll() {
		return operator != null && operator.toUpperCase().endsWith("ALL");
	}

	/**
	 * The columns of the result: those of the first query.
	 */
	@Override
	public CloneableList<Column> getColumns() {
		return left.getColumns();
	}

	@Override
	public SqlSource getTable() {
		return left.getTable();
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		left.accept(visitor);
		right.accept(visitor);
	}

	@Override
	public Object clone() {
		CompositeNode c = new CompositeNode(context);
		c.copyFrom(this);
		return c;
	}

	@Override
	protected void copyFrom(TableSource source) {
		super.copyFrom(source);
		CompositeNode o = (CompositeNode) source;
		this.left = (SelectClause) o.left.clone();
		this.right = (SelectClause) o.right.clone();
		this.operator = o.operator;
	}
}
