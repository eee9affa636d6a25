package DordeNor;

/**
 * The base of the providers that serve tables of their own: what they do not serve they pass to the provider
 * below them (the delegate), if any.
 */
public abstract class MetadataBase implements MetadataProvider {

	protected Connection3 context;
	protected DataProvider delegate;

	protected MetadataBase(Connection3 context, DataProvider delegate) {
		this.context = context;
		this.delegate = delegate;
	}

	/**
	 * Whether the statement is for this provider: it has no delegate, or the statement reads a table it serves.
	 */
	protected boolean serves(Statement2 statement) {
		if (delegate == null) {
			return true;
		}
		SqlSource table = statement == null || statement.getTableSource() == null ? null : statement.getTableSource().getTable();
		if (table == null || ConfigUtil.isNullOrEmpty(table.getName())) {
			return false;
		}
		try {
			getMetaColumns(table.getCatalog(), table.getSchema(), table.getName());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public DataProvider getDelegate() {
		return delegate;
	}

	public void setDelegate(DataProvider delegate) {
		this.delegate = delegate;
	}

	@Override
	public RecordSource prepareQuery(ServiceRequest request) throws Exception {
		return delegate == null ? null : delegate.prepareQuery(request);
	}

	@Override
	public DataProvider getDataAccess() throws Exception {
		return delegate;
	}

	@Override
	public ExecOptions getDbOptionSet() {
		return delegate == null ? ExecOptions.DEFAULT : delegate.getDbOptionSet();
	}

	@Override
	public CatalogInfo[] fetchCatalogs() throws Exception {
		return delegate == null ? new CatalogInfo[0] : delegate.fetchCatalogs();
	}

	@Override
	public SchemaInfo[] fetchSchemas(String catalog) throws Exception {
		return delegate == null ? new SchemaInfo[0] : delegate.fetchSchemas(catalog);
	}

	@Override
	public TableInfo[] fetchTables(String catalog, String schema, String table) throws Exception {
		return delegate == null ? new TableInfo[0] : delegate.fetchTables(catalog, schema, table);
	}

	@Override
	public TableInfo[] fetchViews(String catalog, String schema, String view) throws Exception {
		return delegate == null ? new TableInfo[0] : delegate.fetchViews(catalog, schema, view);
	}

	/**
	 * The columns of a table this provider serves, else those the delegate knows; without a table, the columns of
	 * all the tables and views listed.
	 */
	@Override
	public ColumnDescriptor[] fetchColumns(String catalog, String schema, String table) throws Exception {
		if (table == null) {
			if (delegate != null) {
				return delegate.fetchColumns(catalog, schema, null);
			}
			java.util.List<ColumnDescriptor> all = new java.util.ArrayList<ColumnDescriptor>();
			for (TableInfo[] infos : new TableInfo[][] { fetchTables(catalog, schema, null), fetchViews(catalog, schema, null) }) {
				for (TableInfo t : infos) {
					all.addAll(java.util.Arrays.asList(getMetaColumns(t.getCatalog(), t.getSchema(), t.getName())));
				}
			}
			return all.toArray(new ColumnDescriptor[all.size()]);
		}
		try {
			return getMetaColumns(catalog, schema, table);
		} catch (ConfigException e) {
			if (delegate == null) {
				throw e;
			}
			return delegate.fetchColumns(catalog, schema, table);
		}
	}

	@Override
	public IndexInfo[] fetchIndexes(String catalog, String schema, String table) throws Exception {
		return delegate == null ? new IndexInfo[0] : delegate.fetchIndexes(catalog, schema, table);
	}

	@Override
	public ProcedureInfo[] fetchProcedures(String catalog, String schema, String procedure) throws Exception {
		return delegate == null ? new ProcedureInfo[0] : delegate.fetchProcedures(catalog, schema, procedure);
	}

	@Override
	public ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schema, String procedure) throws Exception {
		return delegate == null ? new ProcedureParamInfo[0] : delegate.fetchProcedureParameters(catalog, schema, procedure);
	}

	@Override
	public boolean isAutoCommit() throws Exception {
		return delegate == null || delegate.isAutoCommit();
	}

	@Override
	public void changeAutoCommit(boolean value) throws Exception {
		if (delegate != null) {
			delegate.changeAutoCommit(value);
		}
	}

	@Override
	public void begin() throws Exception {
		if (delegate != null) {
			delegate.begin();
		}
	}

	@Override
	public void commit() throws Exception {
		if (delegate != null) {
			delegate.commit();
		}
	}

	@Override
	public void rollback() throws Exception {
		if (delegate != null) {
			delegate.rollback();
		}
	}

	@Override
	public int isolationLevel() throws Exception {
		return delegate == null ? java.sql.Connection.TRANSACTION_NONE : delegate.isolationLevel();
	}

	@Override
	public void changeIsolationLevel(int level) throws Exception {
		if (delegate != null) {
			delegate.changeIsolationLevel(level);
		}
	}

	@Override
	public void flush() throws Exception {
		if (delegate != null) {
			delegate.flush();
		}
	}

	@Override
	public void reset() throws Exception {
		if (delegate != null) {
			delegate.reset();
		}
	}

	@Override
	public void clearContext() throws Exception {
		if (delegate != null) {
			delegate.clearContext();
		}
	}

	@Override
	public void release() throws Exception {
		if (delegate != null) {
			delegate.release();
		}
	}

	@Override
	public void close() throws Exception {
		if (delegate != null) {
			delegate.close();
		}
	}
}
