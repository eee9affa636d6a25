package DordeNor;

import java.util.List;

/**
 * A node of an evaluated expression: it keeps the part of the statement it was made from.
 */
abstract class SyntaxNode {

	protected final Object source;

	protected SyntaxNode(Object source) {
		this.source = source;
	}

	/**
	 * The position of a node among the children of its parent; -1 without a parent.
	 */
	protected static int positionIn(OperandNode node, OperandNode parent) {
		List<OperandNode> children = parent == null ? null : parent.getChildren();
		return children == null ? -1 : children.indexOf(node);
	}

	protected static OperandNode[] toArray(List<OperandNode> nodes) {
		return nodes == null ? new OperandNode[0] : nodes.toArray(new OperandNode[nodes.size()]);
	}
}
