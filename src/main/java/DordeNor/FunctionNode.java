package DordeNor;

import java.util.List;

/**
 * A call of a function of a filter tree (CAST among them), with its arguments.
 */
class FunctionNode extends FilterNode {

	final String name;
	final List<FilterNode> arguments;

	FunctionNode(String name, List<FilterNode> arguments) {
		this.name = name;
		this.arguments = arguments;
	}
}
