package DordeNor;

/**
 * A table operation of a driver: it is given the request of a statement, learns the table's columns,
 * and turns the values of a row into the body of a request.
 */
public interface Operation {

	/**
	 * Takes the connection, the statement and the properties of the request.
	 */
	void initialize(RequestParams request) throws ConfigException;

	/**
	 * Lets the operation set itself up once the request is taken, before the table is read.
	 */
	void postInitialize() throws ConfigException;

	/**
	 * Reads the columns of the operation's table.
	 */
	void loadTableSchema() throws ConfigException;

	/**
	 * The values of a row (a table of {@link RowValue} by column) as the body of a request, in the format
	 * (<code>xml</code> or <code>json</code>).
	 */
	String serializeResults(Object values, String format) throws ConfigException;
}
