package DordeNor;

/**
 * A constant of a filter tree.
 */
class LiteralNode extends FilterNode {

	/** The ELSE of a CASE, which matches whatever the WHEN values are. */
	static final LiteralNode DEFAULT = new LiteralNode(null);

	final Object value;

	LiteralNode(Object value) {
		this.value = value;
	}
}
