package DordeNor;

/**
 * An operation or a comparison of a filter tree: left operator right.
 */
class BinaryNode extends FilterNode {

	final FilterNode left;
	final Operator operator;
	final FilterNode right;

	BinaryNode(FilterNode left, Operator operator, FilterNode right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}
}
