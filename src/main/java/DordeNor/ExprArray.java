package DordeNor;

/**
 * A list of expressions, such as the values of IN (a, b, c).
 */
public class ExprArray extends Expression {
	private Expression[] items;

	public ExprArray(Expression[] items) {
		this.items = items;
	}

	public Expression[] getItems() {
		return items;
	}

	@Override
	public boolean isConstant() {
		for (Expression e : items) {
			if (!e.isConstant()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		for (Expression e : items) {
			e.accept(visitor);
		}
	}

	@Override
	public Object clone() {
		Expression[] copy = new Expression[items.length];
		for (int i = 0; i < items.length; i++) {
			copy[i] = (Expression) items[i].clone();
		}
		return new ExprArray(copy);
	}
}
