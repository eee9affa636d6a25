package DordeNor;

/**
 * A value that is a name: its type is a column of that name.
 */
class NamedNode extends ValueNode {

	NamedNode(String name) {
		super(name, Kind.Primitive);
	}
}
