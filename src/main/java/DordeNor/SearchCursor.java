/*
 * Specializes BaseSearchCursor by taking a handle's start and end from its value. Each override
 * casts that value to SearchNode, and the constructor just forwards its three arguments.
 */
package DordeNor;

public class SearchCursor extends BaseSearchCursor {
    public SearchCursor(Connection3 searchTree, StatementFactory2 countInByteOffset, Backend endInNodes) {
        super(searchTree, countInByteOffset, endInNodes);
    }

    @Override
    protected int startOf(Handle<Connection3> index) {
        return ((SearchNode)index.getValue()).getStart();
    }

    @Override
    protected int endOf(Handle<Connection3> index) {
        return ((SearchNode)index.getValue()).getEnd();
    }
}
