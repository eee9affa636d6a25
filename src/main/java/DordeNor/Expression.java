package DordeNor;

/**
 * A node of a SQL expression: a constant, a parameter, a column, a function,
 * an operation or a condition.
 */
public abstract class Expression implements Serializable2 {

	/**
	 * The content of the node: the value of a constant, or the operand of a column or condition.
	 */
	public Object getExpression() {
		return null;
	}

	public boolean hasExpression() {
		return getExpression() != null;
	}

	/**
	 * The name of the node: of a column, a function or a parameter; null for others.
	 */
	public String getName() {
		return null;
	}

	/**
	 * Whether the node is a constant written in the statement.
	 */
	public boolean isLiteral() {
		return false;
	}

	/**
	 * Whether the node is a parameter, @name or ?.
	 */
	public boolean isParameter() {
		return false;
	}

	/**
	 * Whether the expression can be computed without any row, so that
	 * {@link #evaluate()} gives its value.
	 */
	public boolean isConstant() {
		return false;
	}

	/**
	 * The value of a constant expression.
	 * @throws ConfigException when the expression depends on a row
	 */
	public SqlConstants evaluate() throws ConfigException {
		throw new ConfigException("Evaluate", Messages.format("The expression {0} is not a constant.", this));
	}

	/**
	 * Passes the visitor to the columns and conditions of the expression.
	 */
	public void accept(Visitor visitor) throws Exception {
	}

	@Override
	public abstract Object clone();

	protected void copyFrom(Expression src) {
	}

	@Override
	public String toString() {
		try {
			return CryptoProviderFactory.createDefault().buildCondition(this);
		} catch (Exception ex) {
			return StringUtil.getErrorMessage(ex);
		}
	}
}
