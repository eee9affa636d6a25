package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the operations on one operand, such as NOT: the value is the operand's value transformed.
 */
abstract class UnaryExpression extends BaseExpression implements Resolvable {

	private OperandNode operand;
	private WrapperFilter condition;
	private AbstractRowSource operandFilter;

	protected UnaryExpression(String name, OperandNode operand) {
		super(name, null);
		this.operand = operand;
	}

	public OperandNode getOperand() {
		return operand;
	}

	protected void setCondition(WrapperFilter condition) {
		this.condition = condition;
	}

	@Override
	public Serializable2 getCondition() {
		return condition;
	}

	protected void setOperandFilter(AbstractRowSource filter) {
		this.operandFilter = filter;
	}

	@Override
	public AbstractRowSource getFilter() {
		return operandFilter;
	}

	/**
	 * Resolves the operand against the backend.
	 */
	@Override
	public void resolve(Backend backend) throws Exception {
		bind(backend);
	}

	protected abstract ResultValue negate(ResultValue value);

	protected abstract ResultValue negateCompare(ResultValue value);

	@Override
	protected ResultValue evaluate(EvaluationContext c) throws Exception {
		return negate(operand.resolve(c));
	}

	@Override
	public ResultValue compute(EvaluationContext c) throws Exception {
		return negateCompare(operand.compute(c));
	}

	@Override
	protected ColumnDescriptor createDescriptor(int precision, int scale) {
		return buildDescriptor(getPosition());
	}

	@Override
	public void replaceOperands(OperandNode a, OperandNode b) {
		if (operand == a) {
			operand = b;
		}
	}

	@Override
	public List<OperandNode> getChildren() {
		List<OperandNode> children = new ArrayList<OperandNode>();
		if (operand != null) {
			children.add(operand);
		}
		return children;
	}

	@Override
	public OperandNode[] getChildArray() {
		return toArray(getChildren());
	}

	@Override
	public int getSize() {
		return operand == null ? 0 : 1;
	}

	@Override
	public int getPosition() {
		return positionIn(this, getParent());
	}

	@Override
	public boolean isConstant() {
		return operand != null && operand.isConstant();
	}

	@Override
	public String getTableName() {
		return operand == null ? null : operand.getTableName();
	}

	@Override
	public void bind(Backend backend) throws Exception {
		if (operand != null) {
			operand.bind(backend);
		}
	}
}
