package DordeNor;

/**
 * A column of a filter tree, by the name the rows give it.
 */
class ColumnNode extends FilterNode {

	final String name;

	ColumnNode(String name) {
		this.name = name;
	}
}
