package DordeNor;

/**
 * A JDBC result set that knows the statement it belongs to.
 */
public interface StatementAwareResultSet {

	void setStatement(AbstractStatement statement);

	/**
	 * A hint on how the rows are fetched; 1: the statement was cancelled, no more rows are fetched.
	 */
	void setFetchHint(int hint);

	/**
	 * Starts reading the current result of the statement again, after getMoreResults.
	 */
	void initialize() throws Exception;
}
