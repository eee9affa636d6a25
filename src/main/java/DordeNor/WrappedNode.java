package DordeNor;

/**
 * A value standing in for another node: the node's type and children with a value of its own.
 */
class WrappedNode extends ValueNode {

	WrappedNode(Object value, ValueNode node) {
		copyFrom(node);
		this.value = value;
	}
}
