package DordeNor;

/**
 * A named structure of values; with an index (0 or more) instead, a named array holding the value given.
 */
class StructNode extends ValueNode {

	StructNode(String name, ValueNode value, int index) {
		super(name, index < 0 ? Kind.Struct : Kind.Array);
		if (value != null) {
			addChild(value);
		}
	}
}
