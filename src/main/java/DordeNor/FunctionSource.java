package DordeNor;

/**
 * A data source that answers calls of table-valued functions on a connection: it runs a call, reads the
 * next pages of its rows by page token and frees what a call holds.
 */
public interface FunctionSource {

	void setConnection(Connection3 connection);

	Connection3 getConnection();

	/**
	 * Runs a call; the result holds its first rows.
	 */
	ExpressionFunction query(FunctionCall2 call) throws Exception;

	/**
	 * The rows of the page a page token names, at most pageSize of them.
	 */
	ExpressionFunction queryPage(String pageToken, int pageSize) throws Exception;

	void close(ExpressionFunction result) throws Exception;

	/**
	 * Whether this source answers the call on the connection with the given id.
	 */
	boolean canHandle(String connectionId, FunctionCall2 call);
}
