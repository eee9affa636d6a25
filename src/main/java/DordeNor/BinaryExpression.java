/*
 * Links two operand nodes into one expression node and passes binding, constant checks and
 * evaluation down to them, while subclasses decide how the two results are merged through combine
 * and combineAlt. The child list is built on demand from whichever operands are set and then
 * cached; setLeft and setRight clear that cache, so the next getChildren call rebuilds it from the
 * current operands.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for expressions with a left and a right operand.
 */
public abstract class BinaryExpression extends BaseExpression {

	private OperandNode left;
	private OperandNode right;
	/**
	 * Cached child list; null until getChildren builds it, and still null afterwards if neither
	 * operand is set.
	 */
	private List<OperandNode> children;

	protected BinaryExpression(String name, OperandNode resultColumn) {
		super(name, resultColumn);
	}

	void setLeft(OperandNode left) {
		this.left = left;
		this.children = null;
	}

	void setRight(OperandNode right) {
		this.right = right;
		this.children = null;
	}

	OperandNode getLeft() {
		return this.left;
	}

	OperandNode getRight() {
		return this.right;
	}

	@Override
	public void replaceOperands(OperandNode oldeie, OperandNode neweie) {
		// Operands are matched by identity, so a node that sits on both sides is replaced on both.
		if (this.left == oldeie)
			setLeft(neweie);
		if (this.right == oldeie)
			setRight(neweie);
	}

	@Override
	public boolean isConstant() {
		// A missing operand counts as constant, so a node with no operands at all reports true.
		return (this.left == null || this.left.isConstant())
				&& (this.right == null || this.right.isConstant());
	}

	@Override
	public void bind(Backend sessionContext) throws Exception {
		if (this.left != null)
			this.left.bind(sessionContext);
		if (this.right != null)
			this.right.bind(sessionContext);
	}

	@Override
	public List<OperandNode> getChildren() {
		if (this.children != null)
			return this.children;
		// When both operands are null no list is made and null is returned; getSize turns that
		// null into 0.
		if (this.left != null || this.right != null) {
			this.children = new ArrayList<OperandNode>();
			if (this.left != null)
				this.children.add(this.left);
			if (this.right != null)
				this.children.add(this.right);
		}
		return this.children;
	}

	@Override
	protected ResultValue evaluate(EvaluationContext tuple) throws Exception {
		Assertions.check(this.left != null && this.right != null);
		return combine(this.left.resolve(tuple), this.right.resolve(tuple));
	}

	@Override
	public ResultValue compute(EvaluationContext tuple) throws Exception {
		Assertions.check(this.left != null && this.right != null);
		return combineAlt(this.left.compute(tuple), this.right.compute(tuple));
	}

	protected abstract ResultValue combine(ResultValue v1, ResultValue v2);

	protected abstract ResultValue combineAlt(ResultValue v1, ResultValue v2);

	@Override
	protected ColumnDescriptor createDescriptor(int precision, int scale) {
		return buildDescriptor(getPosition());
	}

	@Override
	public OperandNode[] getChildArray() {
		return toArray(getChildren());
	}

	@Override
	public int getSize() {
		List<OperandNode> c = getChildren();
		return c == null ? 0 : c.size();
	}

	@Override
	public int getPosition() {
		return positionIn(this, getParent());
	}
}
