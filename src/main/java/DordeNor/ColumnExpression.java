package DordeNor;

/**
 * A select item that is an operation, a + b [AS name].
 */
public class ColumnExpression extends Column {
	private BinaryExpr expression;

	public ColumnExpression(BinaryExpr expression) {
		super(null, null, null);
		this.expression = expression;
	}

	public ColumnExpression(String name, BinaryExpr expression) {
		super(null, name, name);
		this.expression = expression;
	}

	/**
	 * Whether the operation was given a name.
	 */
	public boolean isNamed() {
		return hasAlias();
	}

	@Override
	public BinaryExpr getExpression() {
		return expression;
	}

	/**
	 * The name of the column: its alias, or else the operation as written.
	 */
	@Override
	public String getName() {
		if (name != null) {
			return name;
		}
		return expression.toString();
	}

	@Override
	public boolean isConstant() {
		return expression.isConstant();
	}

	@Override
	public SqlConstants evaluate() throws ConfigException {
		return expression.evaluate();
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.visitColumn(this);
	}

	@Override
	public Object clone() {
		ColumnExpression c = new ColumnExpression(null);
		c.copyFrom(this);
		return c;
	}

	@Override
	protected void copyFrom(Expression src) {
		super.copyFrom(src);
		this.expression = (BinaryExpr) ((ColumnExpression) src).expression.clone();
	}
}
