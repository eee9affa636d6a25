package DordeNor;

/**
 * A link of the chain of handlers that answer the queries of a session: it runs a request or passes it to the
 * next handler, and lists the metadata it knows.
 */
public interface QueryHandler {

	/**
	 * The values the handlers of the chain share.
	 */
	Cache getCache();

	boolean isEndOfData() throws Exception;

	/**
	 * Analyses a request before it runs.
	 */
	default RequestContext2 prepareQuery(ServiceRequest request) throws Exception {
		return new EmptyContext(ContextType.None);
	}

	/**
	 * Describes the result of a request without running it.
	 */
	default RequestContext2 describeQuery(ServiceRequest request) throws Exception {
		return new EmptyContext(ContextType.None);
	}

	void setAutoCommit(boolean flag) throws Exception;

	void beginTransaction() throws Exception;

	void commit() throws Exception;

	void rollback() throws Exception;

	int getUpdateCount() throws Exception;

	void setFetchSize(int size) throws Exception;

	void clearWarnings() throws Exception;

	Warning[] getWarningList() throws Exception;

	NameValueSet[] getIndexes(String name) throws Exception;

	TableInfo[] getTables(String catalog, String schema, String table) throws Exception;

	TableInfo[] getTablePrivileges(String catalog, String schema, String table) throws Exception;

	ColumnDescriptor[] getColumnsOf(String catalog, String schema, String table) throws Exception;

	KeyInfo[] getKeys(String catalog, String schema, String table) throws Exception;

	ProcedureInfo[] getProcedures(String catalog, String schema, String name) throws Exception;

	FunctionInfo[] getFunctions(String catalog, String schema, String name) throws Exception;

	RecordSource executeSelect(ServiceRequest request) throws Exception;

	/**
	 * Runs a request with its parameters; flags hold the fetch flags of the statement.
	 */
	RecordSource execute(ServiceRequest request, ParameterList params, int flags) throws Exception;

	void reset() throws Exception;

	void lockTables() throws Exception;

	void unlockTables() throws Exception;

	/**
	 * The handler requests go to next, or null.
	 */
	QueryHandler getNext() throws Exception;

	void finish() throws Exception;
}
