package DordeNor;

/**
 * A JDBC result set whose columns are read again for each result of a statement.
 */
public interface ColumnarResultSet {

	void initialize() throws Exception;
}
