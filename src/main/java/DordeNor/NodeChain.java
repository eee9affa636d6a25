package DordeNor;

/**
 * An element that takes the keyword elements made for its children (the cases of a select,
 * the catches of a try).
 */
public interface NodeChain {

	void addNode(OperationNode child);
}
