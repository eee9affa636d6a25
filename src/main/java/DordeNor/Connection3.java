package DordeNor;

/**
 * The connection as the provider chain sees it: its properties, the functions a query may call,
 * the parts of the in-memory evaluation and the log.
 */
public interface Connection3 extends DriverConnection {

	/**
	 * The value of a connection property (names without case), or null.
	 */
	String getProperty(String name);

	/**
	 * The functions the query may call.
	 */
	FunctionLookup lookup(TableSource call);

	/**
	 * Adds a part of the in-memory evaluation of queries.
	 */
	void addExtension(ExecutionExtension extension);

	/**
	 * The parts of the in-memory evaluation, in the order they were added.
	 */
	java.util.List<ExecutionExtension> getExtensions();

	/**
	 * The log of the connection, or null when it does not log.
	 */
	LogSink2 getLogger();

	/**
	 * The columns of a table.
	 */
	ColumnDescriptor[] getTableColumns(String catalog, String schema, String table) throws Exception;
}
