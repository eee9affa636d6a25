package DordeNor;

/**
 * Makes a deep copy of an expression.
 */
public class ExpressionCloner {
	private Expression result;

	public void visit(Expression expression) {
		result = expression == null ? null : (Expression) expression.clone();
	}

	public Expression getResult() {
		return result;
	}
}
