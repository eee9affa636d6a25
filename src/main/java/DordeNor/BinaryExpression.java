package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for expressions with a left and a right operand.
 */
public abstract class BinaryExpression extends BaseExpression {

	private Expression left;
	private Expression right;
	private List<Expression> children;

	protected BinaryExpression(String name, ResultColumn resultColumn) {
		super(name, resultColumn);
	}

	void setLeft(Expression left) {
		this.left = left;
		this.children = null;
	}

	void setRight(Expression right) {
		this.right = right;
		this.children = null;
	}

	Expression getLeft() {
		return this.left;
	}

	Expression getRight() {
		return this.right;
	}

	@Override
	public void replaceChild(Expression oldeie, Expression neweie) {
		if (this.left == oldeie)
			setLeft(neweie);
		if (this.right == oldeie)
			setRight(neweie);
	}

	@Override
	public boolean isConstant() {
		return (this.left == null || this.left.isConstant())
				&& (this.right == null || this.right.isConstant());
	}

	@Override
	public void bind(SessionContext sessionContext) throws Exception {
		if (this.left != null)
			this.left.bind(sessionContext);
		if (this.right != null)
			this.right.bind(sessionContext);
	}

	@Override
	public List<Expression> getChildren() {
		if (this.children != null)
			return this.children;
		if (this.left != null || this.right != null) {
			this.children = new ArrayList<Expression>();
			if (this.left != null)
				this.children.add(this.left);
			if (this.right != null)
				this.children.add(this.right);
		}
		return this.children;
	}

	@Override
	protected Value evaluateNode(Tuple tuple) throws Exception {
		Assertions.check(this.left != null && this.right != null);
		return combine(this.left.evaluate(tuple), this.right.evaluate(tuple));
	}

	@Override
	public Value evaluateAlternative(Tuple tuple) throws Exception {
		Assertions.check(this.left != null && this.right != null);
		return combineAlt(this.left.evaluateAlternative(tuple), this.right.evaluateAlternative(tuple));
	}

	protected abstract Value combine(Value v1, Value v2);

	protected abstract Value combineAlt(Value v1, Value v2);

}
