package DordeNor;

import java.io.File;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A connection whose work is done by scripts: it runs a script of its schema folder or of the driver's jar with
 * inputs, the connection, the statement and the columns of the table as what the script's operations read, and
 * gives the rows the script pushes. Its subclass says which script does what; what none does goes to the
 * connection below it (<code>innerConnection</code>), if any.
 */
public abstract class BaseConnection {

	/**
	 * Held while the schema files of tables are written, so that each is written once.
	 */
	protected static final ReentrantLock schemaLock = new ReentrantLock();

	private static final String[] METHODS = { "GET", "POST", "MERGE", "DELETE" };

	protected final Connection3 connection;
	protected final ConnectionSettings provider;
	protected final EntryIndex index;
	protected BaseConnection innerConnection = null;

	protected BaseConnection(Connection3 connection, ConnectionSettings settings) {
		this.connection = connection;
		this.provider = settings;
		this.index = new EntryIndex(settings);
	}

	/**
	 * Finds and reads the scripts of the connection.
	 */
	public EntryIndex getEntryIndex() {
		return index;
	}

	public abstract boolean getAutoCommit() throws Exception;

	public abstract void setAutoCommit(boolean autoCommit) throws Exception;

	public abstract void beginTransaction() throws Exception;

	public abstract void commit() throws Exception;

	public abstract void rollback() throws Exception;

	public abstract int getIsolationLevel() throws Exception;

	public abstract void setIsolationLevel(int isolationLevel) throws Exception;

	public abstract void reset() throws Exception;

	public abstract CatalogInfo[] getCatalogs() throws Exception;

	public abstract NameValueSet[] getSchemas(String catalog) throws Exception;

	public abstract TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception;

	public abstract TableInfo[] getTablesOfKind(String catalog, String schema, String table) throws Exception;

	public abstract TableInfo[] getViews(String catalog, String schema, String view) throws Exception;

	public abstract ColumnDescriptor[] getColumns(String catalog, String schema, String table) throws Exception;

	public abstract IndexInfo[] getIndexInfo(String catalog, String schema, String table) throws Exception;

	public abstract ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception;

	public abstract ProcedureParamInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception;

	public abstract RecordSource executeStatement(ServiceRequest command, ExecutionContext context, int flags) throws Exception;

	public abstract void testConnection() throws Exception;

	public abstract void openConnection() throws Exception;

	public abstract void closeConnection() throws Exception;

	/**
	 * Runs a script and returns the rows it pushes.
	 *
	 * @param command the statement the script runs for, or null
	 * @param flags the flags of the run (those of {@link RequestContext#hasFlag})
	 * @param fileName the script: a path, or the file name of a script of the connection
	 * @param params its inputs: a value, or a list or array of values, by name
	 * @param action 0 to read (GET), 1 to create (POST), 2 to change (MERGE), 3 to delete (DELETE)
	 * @param callType what the run is for, handed to the operations as the object <code>calltype</code>
	 */
	protected List<ConfigSource> runScript(ServiceRequest command, ExecutionContext context, int flags, String fileName,
			Hashtable params, int action, CallType callType) throws Exception {
		Request3 run = createContext(inputOf(params), command, null);
		run.setFlags(flags);
		run.setMethod(METHODS[action]);
		run.setObject("calltype", callType);
		findScript(fileName).execute(run);
		return run.getRows();
	}

	/**
	 * Runs the script of a statement and gives its rows as those of the table (with the table's columns) or of
	 * the procedure (with its output columns) the statement names. A script that pages its rows (its last row
	 * has <code>rows@next</code>) is run again for each next page ({@link PagedRowSource}). With the DESCRIBE mode
	 * only the columns are given.
	 */
	protected RecordSource executeScript(ServiceRequest command, ExecutionContext context, int flags, String fileName,
			Hashtable params) throws Exception {
		Statement2 statement = command.getStatement();
		String name = getCommandText(statement, command.getKind());
		boolean table = !statement.isProcedureCall().booleanValue();
		ColumnDescriptor[] columns = table ? connection.getTableColumns(null, null, name) : outputColumns(name);
		List<ConfigSource> rows = new ArrayList<ConfigSource>();
		if (!ModeFlags.isDescribe(flags)) {
			Request3 run = createContext(new ItemData(RequestContext.INPUT), command, table ? new TableMeta(columns) : null);
			PagedRowSource pages = new PagedRowSource(this, connection instanceof Request2 ? (Request2) connection : null, run,
					params == null ? new Hashtable() : params, command, findScript(fileName), flags);
			try {
				rows.addAll(pages.getRecords());
				while (pages.hasMore()) {
					rows.addAll(pages.getRecords());
				}
			} finally {
				pages.reset();
			}
		}
		if (columns == null || columns.length == 0) {
			columns = columnsOf(rows);
		}
		RecordCursor cursor = new RecordCursor(columns);
		for (ConfigSource row : rows) {
			Vector<Object> values = new Vector<Object>();
			for (ColumnDescriptor c : columns) {
				String v = row.getValue(c.getName());
				values.add(v == null ? null : ValueFormatter.DEFAULT.convert(v, c.getDataType(), c.getScale()));
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	/**
	 * The rows of one run of a script with the inputs given (a value, or a list or array of values, by name), in a
	 * context with the objects and the flags of the context given; run again as {@link RetryingCall} says when the
	 * service asks to wait (429, 5xx).
	 *
	 * @param query the script, a {@link Script}
	 */
	public ResultSupplier fetch(final Request3 parameters, final Object query, final Hashtable metadata) {
		return new RetryingCall(connection, new ResultSupplier() {
			private Request3 run;

			@Override
			public void open() {
				run = new Request3(inputOf(metadata));
				run.state.objects.putAll(parameters.state.objects);
				run.setFlags(parameters.flags);
			}

			@Override
			public List<ConfigSource> fetchAll() throws Exception {
				if (run == null) {
					open();
				}
				((Script) query).execute(run);
				return run.getRows();
			}
		});
	}

	/**
	 * What runs the scripts of the connection by their file names.
	 */
	public CommandProcessor getProcessor() {
		return new CommandProcessor(this);
	}

	/**
	 * The file names of the scripts the driver's jar holds.
	 */
	public List<String> getScriptResources() {
		return ScriptFiles.getSchemaDefinition().listSchemas();
	}

	/**
	 * The rows that describe a script (see {@link EntryIndex#getChunkHeaders}): the first is its summary, with its
	 * <code>info:methods</code>. Null for a script that does not exist, unless it must.
	 */
	public List<ConfigSource> getScriptInfo(String fileName, boolean mustExist) throws Exception {
		EntryInfo entry = index.find(new File(fileName).getName());
		if (entry == null) {
			if (mustExist) {
				throw new ConfigException("404", "The script " + fileName + " does not exist.");
			}
			return null;
		}
		return index.getChunkHeaders(entry);
	}

	/**
	 * The name of the table (for a query or change, <code>commandType</code> 1) or procedure a statement runs.
	 */
	public String getCommandText(Statement2 statement, int commandType) {
		if (statement.isProcedureCall().booleanValue()) {
			SqlSource name = statement.getProcedureCall().getTable();
			return name == null ? statement.getProcedureName() : name.getName();
		}
		TableSource query = statement.getTableSource();
		return query == null || query.getTable() == null ? statement.getQueryText() : query.getTable().getName();
	}

	/**
	 * The type the driver knows a script's data type as, or null (see {@link SchemaUtil#mapTypeName}).
	 */
	public String mapDataTypeName(String dataType) {
		return SchemaUtil.mapTypeName(dataType);
	}

	/**
	 * What runs operations for the connection outside a script: the connection itself (see {@link #open}).
	 */
	public BaseConnection getOperationRunner() {
		return this;
	}

	/**
	 * A context to run an operation in, with the inputs and flags given (none when null) and the connection.
	 */
	public Request3 open(OperationContext context, OperationOptions options) throws Exception {
		Request3 run = createContext(context == null ? new ItemData(RequestContext.INPUT) : context.input, null, null);
		if (options != null) {
			run.setFlags(options.flags);
		}
		return run;
	}

	/**
	 * The catalog name as the connection lists it: the default catalog when none is given.
	 */
	protected String normalizeCatalogName(String catalog) {
		return normalizeName(ConfigUtil.isNullOrEmpty(catalog) ? provider.getDefaultCatalog() : catalog);
	}

	protected String normalizeSchemaName(String schema) {
		return normalizeName(ConfigUtil.isNullOrEmpty(schema) ? provider.getDefaultSchema() : schema);
	}

	private String normalizeName(String name) {
		return name != null && provider.usesUpperCaseNames() ? name.toUpperCase() : name;
	}

	/**
	 * The script of a path, or else of the connection's scripts by its file name.
	 */
	private Script findScript(String fileName) throws Exception {
		if (new File(fileName).isFile()) {
			return ScriptFiles.compile(fileName);
		}
		String name = new File(fileName).getName();
		EntryInfo entry = index.find(name);
		if (entry == null) {
			throw new ConfigException("404", "The script " + name + " does not exist.");
		}
		return index.getScript(entry);
	}

	/**
	 * A context to run a script in, with its input item and, for the script's operations, the connection, the
	 * statement and the columns of its table.
	 */
	Request3 createContext(ItemData input, ServiceRequest command, TableMeta table) {
		Request3 run = new Request3(input);
		run.setObject("connection", connection);
		if (connection instanceof EbayConnectionBase) {
			run.setObject("connectionstring", ((EbayConnectionBase) connection).getConnectionString());
		}
		if (command != null) {
			run.setObject("query", command.getStatement());
		}
		run.setObject("table", table);
		return run;
	}

	private ColumnDescriptor[] outputColumns(String procedure) throws Exception {
		List<ColumnDescriptor> columns = new ArrayList<ColumnDescriptor>();
		if (connection instanceof DataAccessConnection) {
			ProcedureParamInfo[] params = ((DataAccessConnection) connection).getTopDataAccess().fetchProcedureParameters(null, null, procedure);
			for (int i = 0; params != null && i < params.length; i++) {
				int d = params[i].getDirection();
				if (d == DatabaseMetaData.procedureColumnResult || d == DatabaseMetaData.procedureColumnOut
						|| d == DatabaseMetaData.procedureColumnInOut) {
					columns.add(new ColumnDescriptor(params[i].getName(), params[i].getDataType(), params[i].getLength()));
				}
			}
		}
		return columns.toArray(new ColumnDescriptor[columns.size()]);
	}

	/**
	 * Text columns named after the attributes of the rows, in their first order.
	 */
	private static ColumnDescriptor[] columnsOf(List<ConfigSource> rows) {
		List<String> names = new ArrayList<String>();
		for (ConfigSource row : rows) {
			for (String n : row.getNames()) {
				if (!names.contains(n) && !n.equalsIgnoreCase("rows@next")) {
					names.add(n);
				}
			}
		}
		ColumnDescriptor[] columns = new ColumnDescriptor[names.size()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new ColumnDescriptor(names.get(i), java.sql.Types.VARCHAR, SchemaUtil.TEXT_SIZE);
		}
		return columns;
	}

	/**
	 * The input item of a script: each value, or each of a list or array of values, by name.
	 */
	static ItemData inputOf(Hashtable params) {
		ItemData input = new ItemData(RequestContext.INPUT);
		if (params == null) {
			return input;
		}
		for (Object o : params.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			String name = e.getKey().toString();
			Object value = e.getValue();
			if (value instanceof Collection || value instanceof Object[]) {
				for (Object v : value instanceof Collection ? ((Collection) value).toArray() : (Object[]) value) {
					input.append(name, v == null ? null : v.toString());
				}
			} else if (value != null) {
				input.set(name, value.toString());
			}
		}
		return input;
	}

	/**
	 * What makes the calls of the jobs of a parallel read of pages ({@link ChunkBuffer}).
	 */
	public CallFactory getCallFactory() {
		return new CallFactory(this);
	}
}
