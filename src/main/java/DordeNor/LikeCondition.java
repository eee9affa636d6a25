package DordeNor;

/**
 * A comparison with the rows of a subquery: left [NOT] IN (subquery), or
 * left op ANY | ALL (subquery).
 */
public class LikeCondition extends AbstractRowSource {
	private Expression left;
	private SelectClause subquery;
	private Operator operator;
	private String quantifier;
	private boolean negated;

	public LikeCondition(Expression left, SelectClause subquery, Operator operator, String quantifier) {
		this(left, subquery, operator, quantifier, false);
	}

	/**
	 * @param operator IN, or the comparison used with the quantifier
	 * @param quantifier ANY, ALL or SOME; null for IN
	 * @param negated NOT IN
	 */
	public LikeCondition(Expression left, SelectClause subquery, Operator operator, String quantifier, boolean negated) {
		this.left = left;
		this.subquery = subquery;
		this.operator = operator;
		this.quantifier = quantifier;
		this.negated = negated;
	}

	public Expression getLeft() {
		return left;
	}

	@Override
	public Expression getExpression() {
		return left;
	}

	public SelectClause getSubquery() {
		return subquery;
	}

	public Operator getOperator() {
		return operator;
	}

	public Operator getPattern() {
		return operator;
	}

	public String getQuantifier() {
		return quantifier;
	}

	public String getEscape() {
		return quantifier;
	}

	public boolean isNegated() {
		return negated;
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.visitSort(this);
		left.accept(visitor);
	}

	@Override
	public Object clone() {
		return new LikeCondition((Expression) left.clone(), (SelectClause) subquery.clone(), operator, quantifier, negated);
	}
}
