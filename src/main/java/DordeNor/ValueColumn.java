package DordeNor;

/**
 * A select item that is not a column, function or operation: a constant, a parameter,
 * a CASE-less expression or a subquery, with its name (expr AS name).
 */
public class ValueColumn extends Column {
	private Expression value;

	public ValueColumn(String name, Expression value) {
		super(null, name, name);
		this.value = value;
	}

	@Override
	public Expression getInnerExpression() {
		return value;
	}

	@Override
	public boolean isConstant() {
		return value.isConstant();
	}

	@Override
	public SqlConstants evaluate() throws ConfigException {
		return value.evaluate();
	}

	@Override
	public Object clone() {
		ValueColumn c = new ValueColumn(name, null);
		c.copyFrom(this);
		return c;
	}

	@Override
	protected void copyFrom(Expression src) {
		super.copyFrom(src);
		Expression v = ((ValueColumn) src).value;
		this.value = v == null ? null : (Expression) v.clone();
	}
}
