package DordeNor;

/**
 * Base of the cursors over the hits of a search: a subclass reads where a hit starts and ends.
 */
public abstract class BaseSearchCursor {

	protected final Connection3 searchTree;
	protected final StatementFactory2 countInByteOffset;
	protected final Backend endInNodes;

	protected BaseSearchCursor(Connection3 searchTree, StatementFactory2 countInByteOffset, Backend endInNodes) {
		this.searchTree = searchTree;
		this.countInByteOffset = countInByteOffset;
		this.endInNodes = endInNodes;
	}

	protected abstract int startOf(Handle<Connection3> index);

	protected abstract int endOf(Handle<Connection3> index);
}
