package DordeNor;

import java.util.List;

/**
 * A node of an evaluated expression: an operand, an operation or a condition, with its children, the result
 * it is bound to and the description of the column it gives.
 */
interface OperandNode {

	List<OperandNode> getChildren();

	OperandNode[] getChildArray();

	/**
	 * The number of operands of the node.
	 */
	int getSize();

	/**
	 * The position of the node among the children of its parent.
	 */
	int getPosition();

	OperandNode getParent();

	void replaceOperands(OperandNode oldNode, OperandNode newNode) throws Exception;

	boolean isEquivalentTo(OperandNode node) throws Exception;

	String getName();

	String getTableName();

	String getSchemaName();

	ColumnDescriptor getDescriptor(int precision, int scale);

	void setPrecision(int precision);

	void setScale(int scale);

	/**
	 * Binds the node to a result known before the evaluation (a constant, a parameter).
	 */
	void setResult(ResultValue result);

	ResultValue getResult();

	void bind(Backend backend) throws Exception;

	/**
	 * The value of the node: its bound result, or else its evaluation.
	 */
	ResultValue resolve(EvaluationContext context) throws Exception;

	/**
	 * The value of the node by its alternative evaluation (comparisons as their negation sees them).
	 */
	ResultValue compute(EvaluationContext context) throws Exception;

	boolean isConstant();

	void attach(Scope scope);

	void addItem(Object item);

	boolean containsItem(Object item);

	boolean containsAnyItem(List<Object> items);

	boolean isOptional();

	boolean isDeterministic();

	boolean isCorrelated();

	boolean isNullable();

	boolean isOuter();

	boolean isLateral();

	boolean isRecursive();

	/**
	 * The condition (or join) the node stands for, if any.
	 */
	default Serializable2 getCondition() {
		return null;
	}

	/**
	 * The join whose table the node refers to, if any.
	 */
	default JoinTerm getAlias() {
		return null;
	}

	default boolean hasAlias() {
		return false;
	}

	/**
	 * The filter the node's value is tested with, if any.
	 */
	default AbstractRowSource getFilter() {
		return null;
	}

	default boolean isNegated() {
		return false;
	}
}
