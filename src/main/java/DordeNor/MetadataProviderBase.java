package DordeNor;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.List;

/**
 * The base of a provider that describes tables, views and procedures from schema scripts and runs the scripts
 * for statements, through a script connection ({@link SysScriptConnection}). What it does not describe comes from
 * the provider given as its delegate, if any. As a link of a connection's provider chain it answers the chain's
 * requests with these.
 */
public abstract class MetadataProviderBase implements DataProvider {

	protected final Connection3 connection;
	protected final ConnectionSettings config;
	protected final SysScriptConnection scripts;
	protected final EntryIndex loader;
	protected MetadataProviderBase delegate = null;

	protected MetadataProviderBase(Connection3 connection, ConnectionSettings config) {
		this.connection = connection;
		this.config = config;
		this.scripts = new SysScriptConnection(connection, config);
		this.loader = scripts.getEntryIndex();
	}

	public abstract boolean isOpen() throws Exception;

	public abstract void setAutoCommit(boolean autoCommit) throws Exception;

	public abstract void open() throws Exception;

	public abstract int getUpdateCount() throws Exception;

	public abstract void clearWarnings() throws Exception;

	public abstract void setMaxRows(int maxRows) throws Exception;

	public abstract CatalogInfo[] getCatalogs() throws Exception;

	public abstract NameValueSet[] getSchemas(String catalog) throws Exception;

	public abstract TableInfo[] getTables(String catalog, String schemaPattern, String tableNamePattern) throws Exception;

	public abstract TableInfo[] getViews(String catalog, String schemaPattern, String tableNamePattern) throws Exception;

	public abstract ColumnDescriptor[] getColumns(String catalog, String schemaPattern, String tableNamePattern) throws Exception;

	public abstract IndexInfo[] getIndexes(String catalog, String schemaPattern, String tableNamePattern) throws Exception;

	/**
	 * The procedures that match.
	 */
	public abstract ProcedureInfo[] getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern) throws Exception;

	public abstract ProcedureParamInfo[] getProcedureParameters(String catalog, String schemaPattern, String procedureNamePattern) throws Exception;

	/**
	 * Runs the script of the statement of a request; null when there is none.
	 */
	public abstract RecordSource executeScript(ServiceRequest request, ParameterList params, int mode) throws Exception;

	public abstract void beginTransaction() throws Exception;

	/**
	 * The changes the table of a request allows: those of the methods of its script.
	 */
	public UpdateSupport getUpdateSupport(ServiceRequest request) throws Exception {
		EntryInfo entry = loader.find(getTableName(request.getStatement(), request.getKind()) + ".rsd");
		if (entry == null) {
			return new FixedUpdateSupport(UpdateMode.None);
		}
		return new UpdateSupport(loader.getImage(entry).header.getOperationInfo().getMethods());
	}

	/**
	 * Finds and reads the schema scripts.
	 */
	protected EntryIndex getEntryIndex() {
		return loader;
	}

	/**
	 * Runs a script for the statement of a request with the inputs given (see {@link BaseConnection#executeScript}).
	 */
	protected RecordSource runScript(ServiceRequest request, ParameterList params, int mode, String scriptName, Hashtable inputs)
			throws Exception {
		return scripts.executeScript(request, connection instanceof ExecutionContext ? (ExecutionContext) connection : null, mode,
				scriptName, inputs);
	}

	/**
	 * Adds a property (a name and its value) to the extra properties of a metadata entry.
	 */
	protected void addProperty(List properties, String name, String value) {
		properties.add(name);
		properties.add(value);
	}

	/**
	 * The type the driver knows a script's data type as, or null (see {@link SchemaUtil#mapTypeName}).
	 */
	protected String resolveDataType(String dataType) {
		return SchemaUtil.mapTypeName(dataType);
	}

	/**
	 * The table (or procedure) a statement runs.
	 */
	protected String getTableName(Statement2 query, int kind) {
		return scripts.getCommandText(query, kind);
	}

	/* The link of the provider chain. */

	@Override
	public RecordSource execute(ServiceRequest request, ParameterList params, int mode) throws Exception {
		RecordSource result = executeScript(request, params, mode);
		if (result == null) {
			throw new ConfigException("404", "The table or procedure " + getTableName(request.getStatement(), request.getKind())
					+ " does not exist.");
		}
		return result;
	}

	@Override
	public RecordSource prepareQuery(ServiceRequest request) throws Exception {
		return null;
	}

	@Override
	public DataProvider getDataAccess() throws Exception {
		return delegate;
	}

	@Override
	public ExecOptions getDbOptionSet() {
		return ExecOptions.DEFAULT;
	}

	@Override
	public CatalogInfo[] fetchCatalogs() throws Exception {
		return getCatalogs();
	}

	@Override
	public SchemaInfo[] fetchSchemas(String catalog) throws Exception {
		NameValueSet[] schemas = getSchemas(catalog);
		SchemaInfo[] result = new SchemaInfo[schemas.length];
		for (int i = 0; i < schemas.length; i++) {
			result[i] = new SchemaInfo(schemas[i].getName(), schemas[i].getValue());
		}
		return result;
	}

	@Override
	public TableInfo[] fetchTables(String catalog, String schema, String table) throws Exception {
		return getTables(catalog, schema, table);
	}

	@Override
	public TableInfo[] fetchViews(String catalog, String schema, String view) throws Exception {
		return getViews(catalog, schema, view);
	}

	@Override
	public ColumnDescriptor[] fetchColumns(String catalog, String schema, String table) throws Exception {
		return getColumns(catalog, schema, table);
	}

	@Override
	public IndexInfo[] fetchIndexes(String catalog, String schema, String table) throws Exception {
		return getIndexes(catalog, schema, table);
	}

	@Override
	public ProcedureInfo[] fetchProcedures(String catalog, String schema, String procedure) throws Exception {
		return getProcedureColumns(catalog, schema, procedure);
	}

	@Override
	public ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schema, String procedure) throws Exception {
		return getProcedureParameters(catalog, schema, procedure);
	}

	@Override
	public boolean isAutoCommit() throws Exception {
		return delegate == null || delegate.isAutoCommit();
	}

	@Override
	public void changeAutoCommit(boolean value) throws Exception {
		setAutoCommit(value);
	}

	@Override
	public void begin() throws Exception {
		beginTransaction();
	}

	@Override
	public int isolationLevel() throws Exception {
		return delegate == null ? Connection.TRANSACTION_NONE : delegate.isolationLevel();
	}

	@Override
	public void changeIsolationLevel(int level) throws Exception {
		if (delegate != null) {
			delegate.changeIsolationLevel(level);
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
}
