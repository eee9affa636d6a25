package DordeNor;

/**
 * The negation of a condition: NOT (inner).
 */
public class WrapperFilter extends AbstractRowSource {
	private Expression inner;

	public WrapperFilter(Expression inner) {
		this.inner = inner;
	}

	public Expression getInner() {
		return inner;
	}

	public Expression getOperand() {
		return inner;
	}

	@Override
	public Expression getExpression() {
		return inner;
	}

	@Override
	public boolean isConstant() {
		return inner.isConstant();
	}

	@Override
	public SqlConstants evaluate() throws ConfigException {
		SqlConstants v = inner.evaluate();
		return v.isNull() ? v : SqlConstants.of(!v.asBoolean(false));
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.visitSort(this);
		inner.accept(visitor);
	}

	@Override
	public Object clone() {
		return new WrapperFilter((Expression) inner.clone());
	}
}
