package DordeNor;

/**
 * A comparison: left op right, left [NOT] LIKE pattern [ESCAPE e], left [NOT] IN (list),
 * left [NOT] BETWEEN lower AND upper, left IS [NOT] NULL; or TRUE / FALSE.
 */
public class ColumnFilter extends AbstractRowSource {
	private Expression left;
	private Operator operator;
	private boolean negated;
	private Expression right;
	/** The upper bound of BETWEEN, or the escape character of LIKE. */
	private Expression upper;

	public ColumnFilter(Expression left, Operator operator, Expression right) {
		this(left, operator, false, right, null);
	}

	public ColumnFilter(Expression left, Operator operator, boolean negated, Expression right) {
		this(left, operator, negated, right, null);
	}

	public ColumnFilter(Expression left, Operator operator, boolean negated, Expression right, Expression upper) {
		this.left = left;
		this.operator = operator;
		this.negated = negated;
		this.right = right;
		this.upper = upper;
	}

	public Expression getLeft() {
		return left;
	}

	@Override
	public Expression getExpression() {
		return left;
	}

	public Expression getOperand() {
		return left;
	}

	public Expression getColumn() {
		return left;
	}

	public Operator getOperator() {
		return operator;
	}

	public boolean isNegated() {
		return negated;
	}

	public boolean getModifier() {
		return negated;
	}

	public boolean getNegation() {
		return negated;
	}

	/**
	 * The right operand: the value compared with, the LIKE pattern, the IN list, the lower bound.
	 */
	public Expression getRight() {
		return right;
	}

	public Expression getRightExpression() {
		return right;
	}

	public Expression getValue() {
		return right;
	}

	public Expression getLower() {
		return right;
	}

	public Expression getPattern() {
		return right;
	}

	public Expression getUpper() {
		return upper;
	}

	public Expression getEscape() {
		return upper;
	}

	public Expression getOptions() {
		return upper;
	}

	@Override
	public boolean isConstant() {
		return (left == null || left.isConstant()) && (right == null || right.isConstant())
			&& (upper == null || upper.isConstant());
	}

	/**
	 * The truth of a comparison of constants, NULL when it is unknown.
	 */
	@Override
	public SqlConstants evaluate() throws ConfigException {
		Boolean r = test();
		if (r != null && negated) {
			r = !r;
		}
		return SqlConstants.of(r);
	}

	private Boolean test() throws ConfigException {
		switch (operator) {
		case TRUE:
			return Boolean.TRUE;
		case FALSE:
			return Boolean.FALSE;
		case IS:
			return left.evaluate().isNull();
		case IS_NOT:
			return !left.evaluate().isNull();
		default:
			break;
		}
		SqlConstants a = left.evaluate();
		if (operator == Operator.IN) {
			boolean unknown = a.isNull();
			for (Expression e : ((ExprArray) right).getItems()) {
				Integer c = a.compare(e.evaluate());
				if (c == null) {
					unknown = true;
				} else if (c == 0) {
					return Boolean.TRUE;
				}
			}
			return unknown ? null : Boolean.FALSE;
		}
		SqlConstants b = right.evaluate();
		if (operator == Operator.BETWEEN) {
			Integer lo = a.compare(b);
			Integer hi = a.compare(upper.evaluate());
			return lo == null || hi == null ? null : (lo >= 0 && hi <= 0);
		}
		if (operator == Operator.LIKE) {
			if (a.isNull() || b.isNull()) {
				return null;
			}
			String escape = upper == null ? null : upper.evaluate().getString(null);
			return java.util.regex.Pattern.compile(likeToRegex(b.getString(""), escape),
				java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL).matcher(a.getString("")).matches();
		}
		return ExecutionPlan.compareWith(operator, a.compare(b));
	}

	/**
	 * The regular expression of a LIKE pattern: % is any text, _ any character.
	 */
	public static String likeToRegex(String pattern, String escape) {
		char esc = escape == null || escape.isEmpty() ? '\0' : escape.charAt(0);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (esc != '\0' && c == esc && i + 1 < pattern.length()) {
				sb.append(java.util.regex.Pattern.quote(String.valueOf(pattern.charAt(++i))));
			} else if (c == '%') {
				sb.append(".*");
			} else if (c == '_') {
				sb.append('.');
			} else {
				sb.append(java.util.regex.Pattern.quote(String.valueOf(c)));
			}
		}
		return sb.toString();
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		visitor.visitSort(this);
		if (left != null) {
			left.accept(visitor);
		}
		if (right != null) {
			right.accept(visitor);
		}
		if (upper != null) {
			upper.accept(visitor);
		}
	}

	@Override
	public Object clone() {
		return new ColumnFilter(left == null ? null : (Expression) left.clone(), operator, negated,
			right == null ? null : (Expression) right.clone(), upper == null ? null : (Expression) upper.clone());
	}

	/**
	 * The name of the column compared, or null when the left operand is not a column.
	 */
	public String getColumnName() {
		return left instanceof Column ? ((Column) left).getName() : null;
	}

	public String getFieldName() {
		return getColumnName();
	}

	public Operator getComparisonOperator() {
		return operator;
	}

	public Expression getLeftOperand() {
		return left;
	}

	public Expression getRightOperand() {
		return right;
	}

	public boolean getNegated() {
		return negated;
	}

	public Expression getExtra() {
		return upper;
	}

	public boolean isLeftParameter() {
		return left != null && left.isParameter();
	}

	public boolean isRightParameter() {
		return right != null && right.isParameter();
	}

	/**
	 * The parameter compared with, or null.
	 */
	public ExpressionWrapper getParameter() {
		return isRightParameter() ? (ExpressionWrapper) right : isLeftParameter() ? (ExpressionWrapper) left : null;
	}

	public boolean isOperandWrapper() {
		return left instanceof ExpressionWrapper;
	}

	public boolean isValueWrapper() {
		return right instanceof ExpressionWrapper;
	}
}
