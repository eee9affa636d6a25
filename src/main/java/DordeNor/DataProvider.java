package DordeNor;

/**
 * A link of the provider chain under a connection: it runs the requests of statements and lists the
 * catalogs, schemas, tables, columns, indexes and procedures of its data source. A link that cannot
 * answer a request passes it to the link below it.
 */
public interface DataProvider {

	/**
	 * Runs a request with its parameters; mode holds the fetch flags of the statement.
	 */
	RecordSource execute(ServiceRequest request, ParameterList params, int mode) throws Exception;

	/**
	 * Prepares a request without running it; the result describes its columns, or null if the link cannot prepare it.
	 */
	RecordSource prepareQuery(ServiceRequest request) throws Exception;

	/**
	 * The link below this one, or null at the bottom of the chain.
	 */
	DataProvider getDataAccess() throws Exception;

	/**
	 * What the data source evaluates itself.
	 */
	ExecOptions getDbOptionSet();

	CatalogInfo[] fetchCatalogs() throws Exception;

	SchemaInfo[] fetchSchemas(String catalog) throws Exception;

	TableInfo[] fetchTables(String catalog, String schema, String table) throws Exception;

	TableInfo[] fetchViews(String catalog, String schema, String view) throws Exception;

	ColumnDescriptor[] fetchColumns(String catalog, String schema, String table) throws Exception;

	IndexInfo[] fetchIndexes(String catalog, String schema, String table) throws Exception;

	ProcedureInfo[] fetchProcedures(String catalog, String schema, String procedure) throws Exception;

	ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schema, String procedure) throws Exception;

	boolean isAutoCommit() throws Exception;

	void changeAutoCommit(boolean value) throws Exception;

	void begin() throws Exception;

	void commit() throws Exception;

	void rollback() throws Exception;

	int isolationLevel() throws Exception;

	void changeIsolationLevel(int level) throws Exception;

	/**
	 * Writes what the link holds back to the data source.
	 */
	void flush() throws Exception;

	/**
	 * Stops what the link is running.
	 */
	void reset() throws Exception;

	/**
	 * Forgets what the link keeps between requests.
	 */
	void clearContext() throws Exception;

	/**
	 * Frees the resources of the link; it can be used again.
	 */
	void release() throws Exception;

	void close() throws Exception;
}
