package DordeNor;

/**
 * Two conditions joined by AND or OR.
 */
public class BinaryFilter extends AbstractRowSource {
	private Expression left;
	private LogicalOperator operator;
	private Expression right;

	public BinaryFilter(Expression left, LogicalOperator operator, Expression right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Expression getLeft() {
		return left;
	}

	public Expression getFirst() {
		return left;
	}

	public Expression getRight() {
		return right;
	}

	public Expression getSecond() {
		return right;
	}

	public LogicalOperator getOperator() {
		return operator;
	}

	public LogicalOperator getLogicalOperator() {
		return operator;
	}

	@Override
	public boolean isConstant() {
		return left.isConstant() && right.isConstant();
	}

	/**
	 * AND / OR of constant conditions, with NULL as unknown.
	 */
	@Override
	public SqlConstants evaluate() throws ConfigException {
		SqlConstants a = left.evaluate();
		SqlConstants b = right.evaluate();
		Boolean x = a.isNull() ? null : a.asBoolean(false);
		Boolean y = b.isNull() ? null : b.asBoolean(false);
		Boolean r;
		if (operator == LogicalOperator.And) {
			r = (Boolean.FALSE.equals(x) || Boolean.FALSE.equals(y)) ? Boolean.FALSE : (x == null || y == null ? null : Boolean.TRUE);
		} else {
			r = (Boolean.TRUE.equals(x) || Boolean.TRUE.equals(y)) ? Boolean.TRUE : (x == null || y == null ? null : Boolean.FALSE);
		}
		return SqlConstants.of(r);
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.visitSort(this);
		left.accept(visitor);
		right.accept(visitor);
	}

	@Override
	public Object clone() {
		return new BinaryFilter((Expression) left.clone(), operator, (Expression) right.clone());
	}
}
