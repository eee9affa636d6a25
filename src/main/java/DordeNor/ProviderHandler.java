package DordeNor;

/**
 * The query handler that stands for the links of a provider chain below it: each call goes to them through the
 * decorator of the chain, under its connection call.
 */
class ProviderHandler implements QueryHandler {

	private final ConnectionDecorator links;
	private final Cache cache = new Cache(new CacheStore());

	ProviderHandler(ConnectionDecorator links) {
		this.links = links;
	}

	@Override
	public Cache getCache() {
		return cache;
	}

	/**
	 * A provider gives all its rows in its results: there are none left behind.
	 */
	@Override
	public boolean isEndOfData() {
		return true;
	}

	@Override
	public void setAutoCommit(boolean flag) throws Exception {
		links.setAutoCommit(flag);
	}

	@Override
	public void beginTransaction() throws Exception {
		links.beginTransaction();
	}

	@Override
	public void commit() throws Exception {
		links.commit();
	}

	@Override
	public void rollback() throws Exception {
		links.rollback();
	}

	/**
	 * A provider tells the rows a change affected in its result, not here.
	 */
	@Override
	public int getUpdateCount() {
		return 0;
	}

	/**
	 * A provider reads as many rows at a time as its data source gives: it takes no fetch size.
	 */
	@Override
	public void setFetchSize(int size) {
	}

	/**
	 * A provider keeps no warnings (see {@link #getWarningList}).
	 */
	@Override
	public void clearWarnings() {
	}

	@Override
	public Warning[] getWarningList() {
		return new Warning[0];
	}

	/**
	 * The indexes of a table, each as its name and its column.
	 */
	@Override
	public NameValueSet[] getIndexes(String table) throws Exception {
		IndexInfo[] indexes = links.fetchIndexes(null, null, table);
		NameValueSet[] result = new NameValueSet[indexes.length];
		for (int i = 0; i < indexes.length; i++) {
			result[i] = new NameValueSet(indexes[i].getIndexName(), indexes[i].getColumnName(), null);
		}
		return result;
	}

	@Override
	public TableInfo[] getTables(String catalog, String schema, String table) throws Exception {
		return links.getTables(catalog, schema, table);
	}

	/**
	 * A provider grants no privileges on its tables.
	 */
	@Override
	public TableInfo[] getTablePrivileges(String catalog, String schema, String table) {
		return new TableInfo[0];
	}

	@Override
	public ColumnDescriptor[] getColumnsOf(String catalog, String schema, String table) throws Exception {
		return links.getColumns(catalog, schema, table);
	}

	@Override
	public KeyInfo[] getKeys(String catalog, String schema, String table) throws Exception {
		return links.getKeys(catalog, schema, table);
	}

	@Override
	public ProcedureInfo[] getProcedures(String catalog, String schema, String name) throws Exception {
		return links.getProcedures(catalog, schema, name);
	}

	/**
	 * A provider adds no functions of its own.
	 */
	@Override
	public FunctionInfo[] getFunctions(String catalog, String schema, String name) {
		return new FunctionInfo[0];
	}

	@Override
	public RecordSource executeSelect(ServiceRequest request) throws Exception {
		return links.executeQuery(request, ParameterList.EMPTY, ModeFlags.NORMAL);
	}

	@Override
	public RecordSource execute(ServiceRequest request, ParameterList params, int flags) throws Exception {
		return links.executeQuery(request, params, flags);
	}

	@Override
	public void reset() throws Exception {
		links.reset();
	}

	/**
	 * A provider locks no tables (see {@link #unlockTables}).
	 */
	@Override
	public void lockTables() {
	}

	@Override
	public void unlockTables() {
	}

	/**
	 * The provider is the last handler of the chain.
	 */
	@Override
	public QueryHandler getNext() {
		return null;
	}

	@Override
	public void finish() throws Exception {
		links.release();
	}
}
