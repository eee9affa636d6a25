package DordeNor;

/**
 * A connection to a database that runs the engine's statements: the cache database, the database of the
 * sync status or the data source itself.
 */
public interface DataConnection extends DataProvider {

	/**
	 * Connects; a connection already open stays as it is.
	 */
	void open() throws Exception;

	/**
	 * What the database's driver can do.
	 */
	ProviderInfo getProviderInfo();

	/**
	 * The columns of a table, an empty array when it does not exist.
	 */
	ColumnDescriptor[] getColumns(String catalog, String schema, String table) throws Exception;
}
