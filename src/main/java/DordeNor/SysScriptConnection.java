/*
 * Routes transaction control, catalog metadata, statement execution and connection open, test and
 * close through named sys_*.rsd scripts, and falls back to or combines with an inner connection
 * when a script is absent. A script counts as present when its combined path exists on disk or its
 * bare name is among the script resources. Metadata methods pass their filters to the script as
 * CatalogName, SchemaName, TableName or ProcedureName parameters and turn each returned row into
 * an info object. CREATE, DROP and ALTER statements go to sys_tables.rsd after a check of its
 * declared methods. Schema-file generation runs from getColumns (GenerateSchemaFiles OnUse) or
 * openConnection (OnStart), guarded by the generatingSchemaFiles flag and the static
 * BaseConnection.schemaLock.
 */
package DordeNor;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class SysScriptConnection extends BaseConnection {
	/**
	 * Values of the GenerateSchemaFiles option; getColumns compares the option with OnUse and
	 * openConnection with OnStart, both ignoring case.
	 */
	public static final String	GENERATE_SCHEMA_NEVER		= "Never";
	public static final String	GENERATE_SCHEMA_ON_USE		= "OnUse";
	public static final String	GENERATE_SCHEMA_ON_START	= "OnStart";
	/**
	 * Static, so every instance shares it; initColumnProperties fills it on first use and
	 * buildColumns hands it to ExtraPropertyReader.
	 */
	private static String[]	columnPropertyNames;

	/**
	 * flag to check if auto-generating schema files is in process
	 * to avoid infinite loop
	 */
	private boolean generatingSchemaFiles	= false;

	/**
	 * Both arguments go straight to the superclass, which supplies the provider and
	 * innerConnection fields used throughout.
	 */
	public SysScriptConnection(Connection3 connection, ConnectionSettings settings) {
		super(connection, settings);
	}

	/**
	 * With sys_transaction.rsd present, asks the script with Verb GETAUTOCOMMIT and reads the
	 * autocommit field of the first returned row, with true as the toBoolean default. No rows also
	 * gives true. Without the script the inner connection answers, and with no inner connection
	 * the answer is true.
	 */
	@Override
	public boolean getAutoCommit() throws Exception {
		String fileName = "sys_transaction.rsd";
		// Presence is checked against both the disk path and the bare resource name, but runScript
		// always receives the combined path, so resource lookup must resolve that path too.
		if (ConfigUtil.fileExists(ConfigUtil.combinePath(provider.getScriptLocation(), fileName))
				|| getScriptResources().contains(fileName)) {
			Hashtable additionalParams = new Hashtable();
			additionalParams.put("Verb", "GETAUTOCOMMIT");

			List<ConfigSource> results = runScript(null, null, 0, ConfigUtil.combinePath(provider.getScriptLocation(), fileName), additionalParams, 0,
					CallType.CALL_TABLE_META);
			// Only the first row is read; any further rows the script returns are ignored.
			if (results != null && results.size() > 0) {
				ConfigSource configSource = results.get(0);
				String autoCommit = configSource.getValue("autocommit");
				return ConfigUtil.toBoolean(autoCommit, true);
			}

			return true;
		}
		else {
			if (this.innerConnection != null) {
				return this.innerConnection.getAutoCommit();
			}
			return true;
		}
	}

	/**
	 * Sends Verb SETAUTOCOMMIT with AutoCommit as the text true or false. With no script and no
	 * inner connection the call has no effect and raises nothing.
	 */
	@Override
	public void setAutoCommit(boolean autoCommit) throws Exception {
		String fileName = "sys_transaction.rsd";
		if (ConfigUtil.fileExists(ConfigUtil.combinePath(provider.getScriptLocation(), fileName))
				|| getScriptResources().contains(fileName)) {
			Hashtable params = new Hashtable();
			params.put("Verb", "SETAUTOCOMMIT");
			params.put("AutoCommit", autoCommit ? "true" : "false");
			// The script's result rows are discarded; only an exception from runScript signals
			// failure.
			runScript(null, null, 0, ConfigUtil.combinePath(provider.getScriptLocation(), fileName), params, 0, CallType.CALL_TABLE_META);
		}
		else {
			if (this.innerConnection != null) {
				this.innerConnection.setAutoCommit(autoCommit);
			}
		}
	}

	/**
	 * Same dispatch as setAutoCommit, with Verb BEGIN and no other parameters.
	 */
	@Override
	public void beginTransaction() throws Exception {
		String fileName = "sys_transaction.rsd";
		if (ConfigUtil.fileExists(ConfigUtil.combinePath(provider.getScriptLocation(), fileName))
				|| getScriptResources().contains(fileName)) {
			Hashtable params = new Hashtable();
			params.put("Verb", "BEGIN");
			runScript(null, null, 0, ConfigUtil.combinePath(provider.getScriptLocation(), fileName), params, 0, CallType.CALL_TABLE_META);
		}
		else {
			if (this.innerConnection != null) {
				this.innerConnection.beginTransaction();
			}
		}
	}

	/**
	 * Same dispatch as beginTransaction, with Verb COMMIT.
	 */
	@Override
	public void commit() throws Exception {
		String fileName = "sys_transaction.rsd";
		if (ConfigUtil.fileExists(ConfigUtil.combinePath(provider.getScriptLocation(), fileName))
				|| getScriptResources().contains(fileName)) {
			Hashtable params = new Hashtable();
			params.put("Verb", "COMMIT");
			runScript(null, null, 0, ConfigUtil.combinePath(provider.getScriptLocation(), fileName), params, 0, CallType.CALL_TABLE_META);
		}
		else {
			if (this.innerConnection != null) {
				this.innerConnection.commit();
			}
		}
	}

	/**
	 * Same dispatch as beginTransaction, with Verb ROLLBACK.
	 */
	@Override
	public void rollback() throws Exception {
		String fileName = "sys_transaction.rsd";
		if (ConfigUtil.fileExists(ConfigUtil.combinePath(provider.getScriptLocation(), fileName))
				|| getScriptResources().contains(fileName)) {
			Hashtable params = new Hashtable();
			params.put("Verb", "ROLLBACK");
			runScript(null, null, 0, ConfigUtil.combinePath(provider.getScriptLocation(), fileName), params, 0, CallType.CALL_TABLE_META);
		}
		else {
			if (this.innerConnection != null) {
				this.innerConnection.rollback();
			}
		}
	}

	/**
	 * Returns -1 when there is no inner connection, since the script is never asked.
	 */
	@Override
	public int getIsolationLevel() throws Exception {

		// regardless whether the script exists, always delegate to the inner connection

		if (this.innerConnection != null) {
			return this.innerConnection.getIsolationLevel();
		}

		return -1;
	}

	/**
	 * The script receives a level name rather than the number: -1 and 65536 both become REPEATABLE
	 * READ, 256 READ UNCOMMITTED, 4096 READ COMMITTED and 1048576 SERIALIZABLE. Any other value
	 * throws before the script runs. Without the script the raw number goes to the inner
	 * connection with no check.
	 */
	@Override
	public void setIsolationLevel(int isolationLevel) throws Exception {
		String fileName = "sys_transaction.rsd";
		if (ConfigUtil.fileExists(ConfigUtil.combinePath(provider.getScriptLocation(), fileName))
				|| getScriptResources().contains(fileName)) {
			Hashtable params = new Hashtable();
			params.put("Verb", "SETISOLATIONLEVEL");

			switch (isolationLevel) {
				case -1:
				case 65536:
				{
					params.put("IsolationLevel", "REPEATABLE READ");
					break;
				}
				case 256:
				{
					params.put("IsolationLevel", "READ UNCOMMITTED");
					break;
				}
				case 4096:
				{
					params.put("IsolationLevel", "READ COMMITTED");
					break;
				}
				case 1048576:
				{
					params.put("IsolationLevel", "SERIALIZABLE");
					break;
				}
				default:
					throw new ConfigException("ConnectionException",
							ErrorFactory.localize("Feature is not supported."));
			}
			// Runs only after the switch has added IsolationLevel, so an unsupported value never
			// reaches the script.
			runScript(null, null, 0, ConfigUtil.combinePath(provider.getScriptLocation(), fileName), params, 0, CallType.CALL_TABLE_META);

		}
		else {
			if (this.innerConnection != null) {
				this.innerConnection.setIsolationLevel(isolationLevel);
			}
		}
	}

	@Override
	public void reset() throws Exception {
		
	}

	/**
	 * Inner-connection catalogs come first and script rows are appended after them, with no
	 * removal of duplicates. A missing sys_catalogs.rsd throws even when the inner connection has
	 * already returned catalogs.
	 */
	@Override
	public CatalogInfo[] getCatalogs() throws Exception {
		List<CatalogInfo> catalogs = new ArrayList();

		if (this.innerConnection != null) {
			CatalogInfo[] results = this.innerConnection.getCatalogs();
			if (results != null) {
				for (CatalogInfo ci : results) {
					catalogs.add(ci);
				}
			}
		}

		// regardless of the inner connection, the catalogs script is required

		String fileName = "sys_catalogs.rsd";

		if (!ConfigUtil.fileExists(ConfigUtil.combinePath(provider.getScriptLocation(), fileName))
				&& !getScriptResources().contains(fileName)) {
			throw ErrorFactory.create(
					"ConnectionException",
					"Invalid object name '{0}'.",
					new Object[] { fileName });
		}

		// Called with no parameters and CALL_CONNECT; each row yields one CatalogInfo named by
		// BaseCatalogName plus whatever extra properties the reader picks from the row.
		List<ConfigSource> results = runScript(null, null, 0, ConfigUtil.combinePath(provider.getScriptLocation(), fileName), null, 0, CallType.CALL_CONNECT);
		if (results != null) {
			// A null name list is passed to the reader here, unlike buildColumns, which supplies
			// columnPropertyNames.
			ExtraPropertyReader extraProperties = new ExtraPropertyReader(null);

			for (ConfigSource source : results) {

				String catalog = source.getValue("BaseCatalogName");

				List extra = extraProperties.read(source);

				catalogs.add(new CatalogInfo(catalog, extra));
			}
		}

		return catalogs.toArray(new CatalogInfo[catalogs.size()]);
	}

	/**
	 * Like getCatalogs: inner schemas first, then one NameValueSet per script row, and a missing
	 * sys_schemas.rsd throws. CatalogName is passed only when ofCatalog is non-null, so a null
	 * catalog leaves filtering to the script.
	 */
	@Override
	public NameValueSet[] getSchemas(String ofCatalog) throws Exception {
		List<NameValueSet> schemas = new ArrayList();

		if (this.innerConnection != null) {
			NameValueSet[] results = this.innerConnection.getSchemas(ofCatalog);
			if (results != null) {
				for (NameValueSet nvs : results) {
					schemas.add(nvs);
				}
			}
		}

		// regardless of the inner connection, the schemas script is required

		String fileName = "sys_schemas.rsd";

		if (!ConfigUtil.fileExists(ConfigUtil.combinePath(provider.getScriptLocation(), fileName))
				&& !getScriptResources().contains(fileName)) {
			throw ErrorFactory.create(
					"ConnectionException",
					"Invalid object name '{0}'.",
					new Object[] { fileName });
		}

		fileName = ConfigUtil.combinePath(provider.getScriptLocation(), fileName);
		Hashtable additionalParams = new Hashtable();

		if (ofCatalog != null) {
			additionalParams.put("CatalogName", ofCatalog);
		}

		List<ConfigSource> results = runScript(null, null, 0, fileName, additionalParams, 0, CallType.CALL_CONNECT);
		if (results != null) {
			for (ConfigSource source : results) {
				// Each schema carries every named value of the row as a property, not only the
				// catalog and schema names.
				Hashtable properties = toProperties(source);

				NameValueSet nvs = new NameValueSet(source.getValue("BaseCatalogName"), source.getValue("BaseSchemaName"),
						properties);
				schemas.add(nvs);
			}
		}

		return schemas.toArray(new NameValueSet[schemas.size()]);
	}

	/**
	 * getTablesFromScript returns null only when sys_tables.rsd is absent. An empty array from the
	 * script is returned as is and does not trigger the inner-connection fallback.
	 */
	@Override
	public TableInfo[] getTables(String ofCatalog, String ofSchema, String hint, String[] type) throws Exception {
		// if the script does not exist, fall back to the inner connection

		TableInfo[] results = getTablesFromScript(ofCatalog, ofSchema, hint, type);
		if (results != null) {
			return results;
		}

		if (this.innerConnection != null) {
			return this.innerConnection.getTables(ofCatalog, ofSchema, hint, type);
		}

		return new TableInfo[0];
	}

	/**
	 * Reads sys_tables.rsd through getTablesOfType and labels every row TABLE. The fallback
	 * applies only when that script is absent.
	 */
	@Override
	public TableInfo[] getTablesOfKind(String ofCatalog, String ofSchema, String hint) throws Exception {
		// if the script does not exist, fall back to the inner connection

		TableInfo[] results = getTablesOfType(ofCatalog, ofSchema, hint, TableType.ST_TABLE);
		if (results != null) {
			return results;
		}

		if (this.innerConnection != null) {
			return this.innerConnection.getTablesOfKind(ofCatalog, ofSchema, hint);
		}

		return new TableInfo[0];
	}

	/**
	 * Reads sys_views.rsd and labels every row VIEW; an empty script result is returned without
	 * asking the inner connection.
	 */
	@Override
	public TableInfo[] getViews(String ofCatalog, String ofSchema, String hint) throws Exception {
		// if the script does not exist, fall back to the inner connection

		TableInfo[] results = getTablesOfType(ofCatalog, ofSchema, hint, TableType.ST_VIEW);
		if (results != null) {
			return results;
		}

		if (this.innerConnection != null) {
			return this.innerConnection.getViews(ofCatalog, ofSchema, hint);
		}

		return new TableInfo[0];
	}

	/**
	 * gets the list of columns of the specified table
	 */

	@Override
	public ColumnDescriptor[] getColumns(String ofCatalog, String ofSchema, String forTable) throws Exception {
		// if the script does not exist, fall back to the inner connection

		ColumnDescriptor[] results = getColumnsFromScript(ofCatalog, ofSchema, forTable);
		// getColumnsFromScript returns null only when sys_tablecolumns.rsd is absent, so an empty
		// script result stays empty and the inner connection is not asked.
		if (results == null && this.innerConnection != null) {
			results = this.innerConnection.getColumns(ofCatalog, ofSchema, forTable);
		}

		// Nested getColumns calls that happen while generation is under way see the flag set and
		// go straight to returning columns.
		if (!this.generatingSchemaFiles) {
			try {
				// checking the flag before execute the auto-generating schema files to avoid
				// infinite loop

				this.generatingSchemaFiles = true;
				// schemaLock is a static BaseConnection field, the same one openConnection takes,
				// so generation is serialised across all connections and not only within this one.
				schemaLock.lock();

				String option = this.provider.getOption("GenerateSchemaFiles");
				boolean ignore = this.provider.getBooleanOption(
						"_ignore_generateschemafiles", false);

				// Generation runs only when the option equals OnUse ignoring case and the hidden
				// _ignore_generateschemafiles option is false; the columns are returned either
				// way.
				if (ConfigUtil.equalsIgnoreCase("OnUse", option) && !ignore) {
					// With no table named, the results can span many tables, so one file is
					// generated per run of consecutive rows sharing catalog, schema and table.
					// Rows ordered A, A, B, A generate A, then B, then A again, so the rows need
					// to arrive grouped by table to avoid repeats.
					if (forTable == null) {
						String oldCat = null;
						String oldSch = null;
						String oldTable = null;

						// A null result (no script and no inner connection) is treated as an empty
						// list, so nothing is generated.
						for (ColumnDescriptor di : (results == null ? new ColumnDescriptor[0] : results)) {

							if (!ConfigUtil.areEqual(oldTable, di.getTableName())
									|| !ConfigUtil.areEqual(oldSch, di.getSchema())
									|| !ConfigUtil.areEqual(oldCat, di.getCatalog())) {
								generateSchemaFile(di.getCatalog(), di.getSchema(), di.getTableName());

								oldCat = di.getCatalog();
								oldSch = di.getSchema();
								oldTable = di.getTableName();
							}
						}

					}
					else {
						// A named table is generated even if no columns were found for it.
						generateSchemaFile(ofCatalog, ofSchema, forTable);
					}
				}

			}
			finally {
				// Runs whether or not generation threw, so the lock is released and later calls
				// can generate again.
				schemaLock.unlock();
				generatingSchemaFiles = false;
			}
		}
		if (results != null) {
			return results;
		}

		return new ColumnDescriptor[0];
	}

	/**
	 * Gets the index information for the specified catalog, schema and table from the sys_indexes script.
	 */

	@Override
	public IndexInfo[] getIndexInfo(String ofCatalog, String ofSchema, String forTable) throws Exception {
		// Unlike the table methods, there is no inner-connection fallback: a missing
		// sys_indexes.rsd throws FeatureException.
		List<IndexInfo> indexes = new ArrayList();

		String fileName = "sys_indexes.rsd";

		if (!ConfigUtil.fileExists(ConfigUtil.combinePath(provider.getScriptLocation(), fileName))
				&& !getScriptResources().contains(fileName)) {
			throw new FeatureException("Get_indexes is not supported.");
		}

		fileName = ConfigUtil.combinePath(provider.getScriptLocation(), fileName);

		List<ConfigSource> results = null;

		Hashtable additionalParams = new Hashtable();

		// Each filter is added only when non-null, so a null argument leaves that dimension
		// unfiltered as far as the script is concerned.
		if (ofCatalog != null) {
			additionalParams.put("CatalogName", ofCatalog);
		}

		if (ofSchema != null) {
			additionalParams.put("SchemaName", ofSchema);
		}

		if (forTable != null) {
			additionalParams.put("TableName", forTable);
		}

		try {
			results = runScript(null, null, 0, fileName, additionalParams, 0, CallType.CALL_TABLE_META);
		}
		catch (ConfigException ex) {
			// When the CaseSensitive option is on and the failure's source is 404, the message is
			// rethrown with a CRLF and a hint appended. The {0} placeholder is filled with the
			// driver's product name, and the original exception is kept as the cause. Every other
			// ConfigException propagates unchanged.
			if (provider.getBooleanOption(DriverOption.CaseSensitive, false)
					&& ConfigUtil.areEqual("404", ex.getSource())) {
				String message = ex.getMessage();
				String newLine = "\r\n";
				String hint = "Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.";

				throw ErrorFactory.create(ex.getSource(),
						new StringBuilder().append(message).append(newLine).append(hint).toString(), ex, new Object[] { EbayDriverInfo.productName });
			}
			throw ex;
		}

		boolean SupportsMultipleSchemas = provider
				.isEnabled(DriverOption.SupportsMultipleSchemas);

		boolean SupportsMultipleCatalogs = provider
				.isEnabled(DriverOption.SupportsMultipleCatalogs);

		Hashtable indexNums = new Hashtable();
		int totalIndexNum = 0;

		String tableName = forTable;

		// Catalog and schema are reset to the provider defaults for every row. A row overrides
		// them only when multiple catalogs or schemas are supported, and BaseSchemaName is read
		// only when multiple schemas are.
		for (ConfigSource source : results) {
			String catalog = provider.getDefaultCatalog();
			String schema = provider.getDefaultSchema();

			if (SupportsMultipleSchemas || SupportsMultipleCatalogs) {
				if (source.getValue("BaseCatalogName") != null) {
					catalog = source.getValue("BaseCatalogName");
				}

				if (SupportsMultipleSchemas) {
					if (source.getValue("BaseSchemaName") != null) {
						schema = source.getValue("BaseSchemaName");
					}
				}
			}
			// tableName is not reset per row: it starts as forTable and keeps the last TableName
			// seen, so a row without one inherits the previous row's table.
			if (source.getValue("TableName") != null) {
				tableName = source.getValue("TableName");
			}
			String columnName = source.getValue("ColumnName");
			String indexName = source.getValue("IndexName");
			// A missing or non-numeric IndexType becomes 3 through the toInt default.
			int indexType = ConfigUtil.toInt(source.getValue("IndexType"), 3);

			boolean isKey = ConfigUtil.toBoolean(source.getValue("IsKey"), false);
			boolean isUnique = ConfigUtil.toBoolean(source.getValue("IsUnique"), false);

			// An index with no name is named after its column, so column Id gives Id_Index, and
			// each such column forms its own index.
			if (ConfigUtil.isEmpty(indexName)) {
				indexName = columnName + "_Index";
			}

			// if unknown, add "_Index"

			int nIndexSeq;
			// indexNums counts rows per index name: the first row of an index stores 1 and the
			// next stores 2. Two columns of index PK therefore leave PK mapped to 2.
			if (indexNums.containsKey(indexName)) {
				nIndexSeq = ((Integer) indexNums.get(indexName)).intValue() + 1;
			}
			else {
				nIndexSeq = 1;
			}
			indexNums.put(indexName, Integer.valueOf(nIndexSeq));

			// The sort direction is always A; the script has no field to change it.
			String asc_or_desc = "A";

			Hashtable extra = new Hashtable();

			IndexInfo indexInfo = new IndexInfo(normalizeCatalogName(catalog), normalizeSchemaName(schema), tableName, indexName,
					columnName, isUnique, isKey, indexType, asc_or_desc, ++nIndexSeq, extra);

			indexes.add(indexInfo);
		}

		return indexes.toArray(new IndexInfo[indexes.size()]);
	}

	/**
	 * Gets an array of ProcedureInfo objects for the specified catalog, schema hint combination.
	 * Any null parameters will match all values.
	 * 
	 * @param ofCatalog
	 * @param ofSchema
	 * @param hint
	 */

	@Override
	public ProcedureInfo[] getProcedures(String ofCatalog, String ofSchema, String hint) throws Exception {
		// Script procedures come first, and inner-connection procedures are then always appended,
		// even when the script exists. A missing sys_sps.rsd is not an error here, so the result
		// may come from the inner connection alone.
		List<ProcedureInfo> procedures = new ArrayList();

		String fileName = "sys_sps.rsd";

		if (ConfigUtil.fileExists(ConfigUtil.combinePath(provider.getScriptLocation(), fileName))
				|| getScriptResources().contains(fileName)) {

			fileName = ConfigUtil.combinePath(provider.getScriptLocation(), fileName);

			List<ConfigSource> results = null;

			Hashtable additionalParams = new Hashtable();

			if (ofCatalog != null) {
				additionalParams.put("CatalogName", ofCatalog);
			}

			if (ofSchema != null) {
				additionalParams.put("SchemaName", ofSchema);
			}

			if (hint != null) {
				additionalParams.put("ProcedureName", hint);
			}

			try {
				results = runScript(null, null, 0, fileName, additionalParams, 0, CallType.CALL_TABLE_META);
			}
			catch (ConfigException ex) {
				if (provider.getBooleanOption(DriverOption.CaseSensitive, false)
						&& ConfigUtil.areEqual("404", ex.getSource())) {
					String message = ex.getMessage();
					String newLine = "\r\n";
					String hintMessage = "Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.";

					throw ErrorFactory.create(ex.getSource(),
							new StringBuilder().append(message).append(newLine).append(hintMessage).toString(), ex, new Object[] { EbayDriverInfo.productName });
				}
				throw ex;
			}

			ExtraPropertyReader extraProperties = new ExtraPropertyReader(null);

			for (ConfigSource source : results) {
				String catalog = source.getValue("BaseCatalogName");
				String schema = source.getValue("BaseSchemaName");
				String name = source.getValue("ProcedureName");
				String type = source.getValue("ProcedureType");
				// A row with no ProcedureType is reported as PROCEDURE.
				if (ConfigUtil.isEmpty(type)) {
					type = "PROCEDURE";
				}
				String description = source.getValue("Description");

				// A row passes when the caller gave no filter, the row gave no value, or the two
				// match ignoring case. With ofCatalog Main, rows with MAIN or with no catalog are
				// kept and a row with Other is dropped. Schemas follow the same rule.
				boolean equalCat = (ofCatalog == null || catalog == null || ofCatalog.equalsIgnoreCase(catalog));
				boolean equalSchema = (ofSchema == null || schema == null || ofSchema.equalsIgnoreCase(schema));

				if (equalCat && equalSchema) {

					List extra = extraProperties.read(source);

					procedures.add(
							new ProcedureInfo(
									normalizeCatalogName(catalog),
									normalizeSchemaName(schema),
									name,
									type,
									description,
									extra));
				}
			}
		}

		if (this.innerConnection != null) {
			ProcedureInfo[] procs = this.innerConnection.getProcedures(ofCatalog, ofSchema, hint);
			if (procs != null) {
				for (ProcedureInfo pi : procs) {
					procedures.add(pi);
				}
			}
		}

		return procedures.toArray(new ProcedureInfo[procedures.size()]);
	}

	/**
	 * Gets an array of ProcedureParamInfo objects for the specified procedure.
	 * The catalog, schema, and procedure hint may be null.
	 * 
	 * @param ofCatalog
	 * @param ofSchema
	 * @param forProcedure
	 */

	@Override
	public ProcedureParamInfo[] getProcedureColumns(String ofCatalog, String ofSchema, String forProcedure)
			throws Exception {
		// Without sys_spparams.rsd the inner connection answers, or an empty array is returned, so
		// a missing script is never an error here.
		String fileName = "sys_spparams.rsd";

		if (!ConfigUtil.fileExists(ConfigUtil.combinePath(provider.getScriptLocation(), fileName))
				&& !getScriptResources().contains(fileName)) {
			if (this.innerConnection != null) {
				return this.innerConnection.getProcedureColumns(ofCatalog, ofSchema, forProcedure);
			}

			// no script and no inner connection
			return new ProcedureParamInfo[0];
		}

		Hashtable additionalParams = new Hashtable();

		RowSetFactory.createRowSet().setProperty("description", "Stored procedure listing from sys script.");

		fileName = ConfigUtil.combinePath(provider.getScriptLocation(), fileName);

		List<ConfigSource> results = null;

		if (forProcedure != null) {
			additionalParams.put("ProcedureName", forProcedure);
		}

		if (ofCatalog != null) {
			additionalParams.put("CatalogName", ofCatalog);
		}

		if (ofSchema != null) {
			additionalParams.put("SchemaName", ofSchema);
		}

		try {
			results = runScript(null, null, 0, fileName, additionalParams, 0, CallType.CALL_TABLE_META);
		}
		catch (ConfigException ex) {
			if (provider.getBooleanOption(DriverOption.CaseSensitive, false)
					&& ConfigUtil.areEqual("404", ex.getSource())) {
				String message = ex.getMessage();
				String newLine = "\r\n";
				String hint = "Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.";

				throw ErrorFactory.create(ex.getSource(),
						new StringBuilder().append(message).append(newLine).append(hint).toString(), ex, new Object[] { EbayDriverInfo.productName });
			}
			throw ex;
		}

		// Ordinals start at 0 and advance only for rows with a procedure name. Three rows where
		// the middle one lacks ProcedureName give ordinals 0 and 1.
		int ordinalPosition = 0;

		List<ProcedureParamInfo> paramInfoList = new ArrayList();

		ExtraPropertyReader extraProperties = new ExtraPropertyReader(null);

		for (ConfigSource source : results) {
			String catalog = source.getValue("BaseCatalogName");
			String schema = source.getValue("BaseSchemaName");
			String spName = source.getValue("ProcedureName");
			// Rows with an empty ProcedureName are skipped entirely and consume no ordinal.
			if (!ConfigUtil.isEmpty(spName)) {
				String parameterName = source.getValue("ParameterName");
				String direction = source.getValue("Direction");
				String typeCode = source.getValue("DataTypeName");
				String length = source.getValue("ColumnSize");
				// A missing ColumnSize is passed on as 2000; an empty NumericScale is passed
				// through unchanged.
				if (ConfigUtil.isEmpty(length)) {
					length = "2000";
				}
				String scale = source.getValue("NumericScale");
				String description = source.getValue("Description");
				boolean required = ConfigUtil.toBoolean(source.getValue("IsRequired"), false);

				List extra = extraProperties.read(source);

				int ordinal = ordinalPosition++;

				ProcedureParamInfo paramInfo = SchemaUtil.createParameter(
						normalizeCatalogName(catalog),
						normalizeSchemaName(schema),
						spName,
						parameterName,
						direction,
						required,
						typeCode,
						length,
						scale,
						description,
						ordinal,
						extra);

				paramInfoList.add(paramInfo);
			}
		}

		return paramInfoList.toArray(new ProcedureParamInfo[paramInfoList.size()]);
	}

	/**
	 * Executes the specified statement or procedure call through the sys scripts,
	 * falling back to the inner connection when no result is produced.
	 */
	@Override
	public RecordSource executeStatement(ServiceRequest Command, ExecutionContext executionContext, int statementFlags)
			throws Exception {
		// DDL statements are tried first in the order CREATE, DROP, ALTER; any other statement
		// goes to a data or call script. The inner connection runs the statement only when the
		// chosen path yields null.
		RecordSource recordSource = null;

		Statement2 statement = Command.getStatement();

		// covert from local to utc if needed

		if (!FormatUtil.skipsDateConversion(statementFlags)) {
			// handle source datetime format within tolocal and toutc

			ItemCollector.convertDateTimes(statement, executionContext, DriverSettings.GLOBAL.getNamedValue(DriverOption.SourceDatetimeStringFormat, "yyyy-MM-dd'T'HH:mm:ss.fffzzz"));
		}

		// adding CREATE, DELETE, and ALTER logic here

		if (statement.getCreateTable() != null) {
			// Each DDL helper returns null when sys_tables.rsd is absent, and that null is what
			// lets the inner connection take the statement.
			recordSource = createTable(Command);
		}
		else if (statement.getDropTable() != null) {
			recordSource = dropTable(Command);
		}
		else if (statement.getAlterTable() != null) {
			recordSource = alterTable(Command);
		}
		else {

			// The kind decides the script below: kind 1 that is not a procedure call goes to
			// sys_data.rsd, and everything else, including procedure calls, goes to sys_call.rsd.
			int commandType = Command.getKind();

			String cmdText = getCommandText(statement, commandType);

			// escape the command text if it needs quoting

			if (DependencyFinder.needsEscaping(cmdText)) {
				// The text is escaped before it is stored as the Table parameter, so the script
				// sees the quoted form.
				cmdText = SchemaUtil.escapeIdentifier(cmdText);
			}
			String fileName;

			if (commandType == 1 && !statement.isProcedureCall().booleanValue()) {
				fileName = ConfigUtil.combinePath(provider.getScriptLocation(), "sys_data.rsd");
			}
			else {
				fileName = ConfigUtil.combinePath(provider.getScriptLocation(), "sys_call.rsd");
			}

			// the "Table" parameter carries either a table name or a method (procedure) name

			Hashtable paramsTable;
			// Request parameters are built only when the request has any; otherwise the script
			// gets an empty table that holds nothing but Table.
			if (!ItemCollector.hasNoParameters(provider, Command)) {
				paramsTable = new ParamBuilder(provider).build(Command, executionContext);
			}
			else {
				paramsTable = new Hashtable();
			}

			// If the builder returns null, no Table entry is added and null is what executeScript
			// receives.
			if (paramsTable != null) {
				paramsTable.put("Table", cmdText);
			}

			// Calls the superclass directly; the override further down adds nothing, so either
			// route behaves the same.
			recordSource = super.executeScript(Command, executionContext, statementFlags, fileName, paramsTable);
		}

		// fallback the command execution to the inner connection

		if (recordSource == null && this.innerConnection != null) {
			recordSource = this.innerConnection.executeStatement(Command, executionContext,
					statementFlags);
		}

		return recordSource;
	}

	/**
	 * Tests the connection, either with the configured test operation or with the sys_connect script.
	 */

	@Override
	public void testConnection() throws Exception {
		// The inner connection is tested first, so its failure ends the test before any operation
		// or script runs.
		if (this.innerConnection != null) {
			this.innerConnection.testConnection();
		}

		// The TestConnectionOp option is expected to hold a Class. When it is set, an instance is
		// created and executed through the operation runner, and sys_connect.rsd is not consulted.
		Class<?> opClass = (Class<?>) provider.getOptionValue(DriverOption.TestConnectionOp);
		NamedOperation op = (opClass == null)
				? null
				: (NamedOperation) ConfigUtil.newInstance(opClass);
		if (op != null) {
			getOperationRunner().open(
					(OperationContext) null,
					(OperationOptions) null).execute(op);
			return;
		}

		String fileName = "sys_connect.rsd";

		if (!ConfigUtil.fileExists(ConfigUtil.combinePath(provider.getScriptLocation(), fileName))
				&& !getScriptResources().contains(fileName)) {
			// Without a configured operation or sys_connect.rsd the test throws with source 600,
			// even when the inner connection test just passed.
			throw ErrorFactory.create("600", "This provider does not support testing connections.", new Object[0]);
		}

		runScript(null, null, 0, ConfigUtil.combinePath(provider.getScriptLocation(), fileName), null, 0, CallType.CALL_CONNECT);

	}

	/**
	 * Opens a connection to the database using the set connection string.
	 */

	@Override
	public void openConnection() throws Exception {
		// The inner connection opens first. sys_connect.rsd runs here only when connection pooling
		// is enabled and the script is present; with pooling off it is skipped silently.
		if (this.innerConnection != null) {
			this.innerConnection.openConnection();
		}

		if (this.provider
				.isEnabled(DriverOption.UseConnectionPooling)) {

			String fileName = "sys_connect.rsd";
			if (ConfigUtil.fileExists(ConfigUtil.combinePath(provider.getScriptLocation(), fileName))
					|| getScriptResources().contains(fileName)) {

				runScript(null, null, 0, ConfigUtil.combinePath(provider.getScriptLocation(), fileName), null, 0, CallType.CALL_CONNECT);
			}
		}

		// generate the schema files on start if "GenerateSchemaFiles" asks for it

		if (!this.generatingSchemaFiles) {
			try {
				this.generatingSchemaFiles = true;
				BaseConnection.schemaLock.lock();

				String option = this.provider.getOption("GenerateSchemaFiles");
				boolean ignore = this.provider.getBooleanOption(
						"_ignore_generateschemafiles", false);

				if (ConfigUtil.equalsIgnoreCase("OnStart", option) && !ignore) {
					generateSchemaFiles(null, null);
				}
			}
			finally {
				BaseConnection.schemaLock.unlock();
				generatingSchemaFiles = false;
			}
		}
	}

	/**
	 * Closes the currently open connection.
	 */

	@Override
	public void closeConnection() throws Exception {
		// The inner connection closes first, and an exception from it propagates, so
		// sys_disconnect.rsd is then not run. A failure of the disconnect script itself is only
		// logged.
		if (this.innerConnection != null) {
			this.innerConnection.closeConnection();
		}
		try {
			String fileName = "sys_disconnect.rsd";

			if (ConfigUtil.fileExists(ConfigUtil.combinePath(provider.getScriptLocation(), fileName))
					|| getScriptResources().contains(fileName)) {

				// Receives an empty parameter table rather than null and runs with
				// CALL_DISCONNECT.
				runScript(null, null, 0, ConfigUtil.combinePath(provider.getScriptLocation(), fileName), new Hashtable(), 0, CallType.CALL_DISCONNECT);
			}
		}
		catch (Exception ex) {
			provider.log(ApplicationException.messageOf(ex), 0);
		}
	}

	/**
	 * Forwards unchanged to the superclass implementation.
	 */
	@Override
	protected RecordSource executeScript(ServiceRequest Command, ExecutionContext executionContext,
			int statementFlags, String iQueryScripts, Hashtable paramsTable) throws Exception {
		return super.executeScript(Command, executionContext, statementFlags, iQueryScripts,
				paramsTable);
	}

	/**
	 * Turns script rows into column descriptors. Visible columns are numbered from 0 in row order,
	 * and hidden columns are appended after them with the numbering continued. When
	 * ignoreNormalized is false, hidden rows are dropped instead. getColumnsFromScript passes
	 * true, so its hidden columns are kept at the end.
	 */
	ColumnDescriptor[] buildColumns(String tableName, List<ConfigSource> columns, boolean ignoreNormalized)
			throws ConfigException {
		List<ColumnDescriptor> columnsList = new ArrayList();
		List<ColumnDescriptor> hiddenColumnsList = new ArrayList();
		int columnsListOrdinalPosition = 0;

		boolean SupportsMultipleSchemas = provider.isEnabled(DriverOption.SupportsMultipleSchemas);

		boolean SupportsMultipleCatalogs = provider.isEnabled(DriverOption.SupportsMultipleCatalogs);

		boolean normalizeschema = provider.getBooleanOption("Normalizeschema", false);

		String catalog = provider.getDefaultCatalog();
		String schema = provider.getDefaultSchema();
		// When the provider uses upper-case names, column and table names are upper-cased below.
		boolean bthroughservice = provider.usesUpperCaseNames();

		initColumnProperties();

		ExtraPropertyReader extraProperties = new ExtraPropertyReader(columnPropertyNames);
		for (int i = 0; i < columns.size(); i++) {

			ConfigSource source = columns.get(i);

			// The type name comes from DataTypeName and falls back to SystemDataType when that is
			// empty.
			String entitySimpleType = source.getValue("DataTypeName");
			if (ConfigUtil.isEmpty(entitySimpleType)) {
				entitySimpleType = source.getValue("SystemDataType");
			}

			String referenceTable = source.getValue("References");

			// A non-empty References value marks a foreign key; keys and foreign keys are flagged
			// to computeColumnSizes through its last argument.
			boolean isForeignKey = !ConfigUtil.isEmpty(referenceTable);

			boolean isKey = ConfigUtil.toBoolean(source.getValue("IsKey"), false);
			boolean readOnly = ConfigUtil.toBoolean(source.getValue("IsReadOnly"), false);
			boolean isDBGenerated = ConfigUtil.toBoolean(source.getValue("IsDBGenerated"), false);
			boolean isAutoIncrement = ConfigUtil.toBoolean(source.getValue("IsAutoIncrement"), false);
			// The first non-null of NumericScale, decimal_digits and scale wins.
			String scale = source.getValue("NumericScale");
			if (scale == null) {
				scale = source.getValue("NumericScale");
			}
			if (scale == null) {
				scale = source.getValue("decimal_digits");
			}
			if (scale == null) {
				scale = source.getValue("scale");
			}
			String precision = null;

			int[] attributes;

			int ebaytype = 12;

			String dataTypeName;

			// A type name that mapDataTypeName does not recognise still has its sizes computed
			// from the raw name's SQL type, but display size and precision are zeroed and the
			// column is reported as string with type 12. Precision is read only for numeric mapped
			// types, from NumericPrecision and then precision.
			if ((dataTypeName = mapDataTypeName(entitySimpleType)) == null) {
				int typeCode = SchemaUtil.getSqlType(entitySimpleType);
				attributes = SchemaUtil.computeColumnSizes(provider, typeCode, source
						.getValue("ColumnSize"), null, null, isKey || isForeignKey);

				attributes[1] = 0;
				attributes[2] = 0;
				dataTypeName = "string";
				ebaytype = 12;
			}
			else {
				ebaytype = SchemaUtil.getSqlType(dataTypeName);
				if (SqlTypes.isNumeric(ebaytype)) {
					precision = source.getValue("NumericPrecision");
					if (precision == null) {
						precision = source.getValue("precision");
					}
				}
				attributes = SchemaUtil.computeColumnSizes(provider, ebaytype, source
						.getValue("ColumnSize"), precision, scale, isKey || isForeignKey);
			}

			// The three entries of computeColumnSizes are used as size, display size and
			// precision, in that order.
			int size = attributes[0];
			int displaySize = attributes[1];
			int precission = attributes[2];

			// IsNullable is preferred over is_nullable, and with neither present a key column
			// becomes non-nullable while any other column becomes nullable.
			String isnullable_ = source.getValue("IsNullable");
			boolean isNullable = ConfigUtil.toBoolean((isnullable_ == null)
					? source.getValue("is_nullable")
					: isnullable_, !isKey);

			String tablename;

			// The row's own TableName is considered only when multiple schemas or catalogs are
			// supported, and an empty value falls back to the argument.
			if ((!SupportsMultipleSchemas) && (!SupportsMultipleCatalogs)) {
				tablename = tableName;
			}
			else {
				tablename = source.getValue("TableName");
				if (ConfigUtil.isEmpty(tablename)) {
					tablename = tableName;
				}
			}

			// IsOwnedByDB defaults to true only for a column that is both key and read-only.
			boolean isOwnedByDB = ConfigUtil.toBoolean(source.getValue("IsOwnedByDB"), isKey
					&& readOnly);
			boolean isHidden = ConfigUtil.toBoolean(source.getValue("IsHidden"), false);

			// With Normalizeschema on, a visible column whose Normalized field is present and
			// false becomes hidden. Normalized=false hides it, and a missing field leaves it
			// visible.
			if ((!isHidden) && (normalizeschema)) {
				String normlized = source.getValue("Normalized");
				if ((!ConfigUtil.isEmpty(normlized))
						&& (!ConfigUtil.toBoolean(normlized, true))) {
					isHidden = true;
				}
			}

			if (!ignoreNormalized
					&& isHidden) {
				continue;
			}
			String name = source.getValue("ColumnName");

			if (bthroughservice) {
				if (name != null) {
					name = name.toUpperCase();
				}
				if (tablename != null) {
					tablename = tablename.toUpperCase();
				}
			}

			// Unlike getIndexInfo, catalog and schema are not reset per row, so a value set by one
			// row carries into later rows that lack it.
			if ((SupportsMultipleSchemas) || (SupportsMultipleCatalogs)) {
				if (source.getValue("BaseCatalogName") != null) {
					catalog = source.getValue("BaseCatalogName");
				}
				if (SupportsMultipleSchemas) {
					if (source.getValue("BaseSchemaName") != null) {
						schema = source.getValue("BaseSchemaName");
					}
				}
			}
			// This overwrites the tableName parameter itself, and tableName is what the
			// descriptors receive, so a row's TableName also applies to later rows without one.
			if (source.getValue("TableName") != null) {
				tableName = source.getValue("TableName");
			}
			if (source.getValue("ColumnName") != null) {
				name = bthroughservice ? source.getValue("ColumnName").toUpperCase() : source.getValue("ColumnName");
			}

			int pos;

			// Hidden rows take placeholder 0 and do not advance the counter. Rows visible, hidden,
			// visible get 0 and 1 here, and the hidden one becomes 2 when appended.
			if (isHidden) {
				pos = 0;
			}
			else {
				pos = columnsListOrdinalPosition;

				columnsListOrdinalPosition = columnsListOrdinalPosition + 1;
			}

			int OrdinalPos = pos;

			// The internal type flag is derived from the mapped name, so unrecognised types get
			// the flag of string.
			int FBType = SchemaUtil.getTypeFlag(dataTypeName);
			String description = source.getValue("Description");

			List extra = extraProperties.read(source);

			if (isHidden) {
				hiddenColumnsList.add(new ColumnDescriptor(0, catalog, schema, tableName, name,
						ebaytype, FBType, size, displaySize, precission, isDBGenerated,
						isOwnedByDB, isHidden, isNullable, readOnly, isKey,
						isAutoIncrement, description, referenceTable, extra));
			}
			else {
				columnsList.add(new ColumnDescriptor(OrdinalPos++,
								catalog, schema, tableName, name, ebaytype,
								FBType, size, displaySize, precission, isDBGenerated,
								isOwnedByDB, isHidden, isNullable, readOnly,
								isKey, isAutoIncrement, description, referenceTable, extra));
			}
		}

		// We add the hidden fields at the end of all the columns

		for (ColumnDescriptor hiddenColumn : hiddenColumnsList) {
			// Each hidden column is copied with a new ordinal continuing after the last visible
			// one, keeping every other attribute.
			columnsList
					.add(ColumnDescriptor.copyOf(hiddenColumn,
											columnsListOrdinalPosition++, hiddenColumn
													.getCatalog(), hiddenColumn
													.getSchema(), hiddenColumn.getTableName(),
											hiddenColumn.getColumnName(), hiddenColumn
													.getDataType(), hiddenColumn
													.getInternalType(), hiddenColumn
													.getColumnSize(), hiddenColumn
													.getNumericPrecision(), hiddenColumn
													.getNumericScale(), hiddenColumn
													.isDBGenerated(), hiddenColumn
													.isOwnedByDB(), hiddenColumn.isHidden(),
											hiddenColumn.isNullable(),
											hiddenColumn.isReadOnly(), hiddenColumn.isKey(),
											hiddenColumn.isAutoIncrement(), hiddenColumn.getDescription(),
											hiddenColumn.getReferences(), hiddenColumn.getAttributes(),
											hiddenColumn.getExtraProperties()));
		}
		return columnsList.toArray(new ColumnDescriptor[columnsList.size()]);
	}

	/**
	 * gets the list of columns of the specified table from the sys_tablecolumns script
	 */

	private ColumnDescriptor[] getColumnsFromScript(String ofCatalog, String ofSchema, String forTable)
			throws Exception {
		// Returns null only when sys_tablecolumns.rsd is absent, and that null is the cue for
		// getColumns to ask the inner connection.
		List<ConfigSource> results = new ArrayList();

		String fileName = "sys_tablecolumns.rsd";

		if (!ConfigUtil.fileExists(ConfigUtil.combinePath(provider.getScriptLocation(), fileName))
				&& !getScriptResources().contains(fileName)) {
			return null;
		}

		fileName = ConfigUtil.combinePath(provider.getScriptLocation(), fileName);
		Hashtable additionalParams = new Hashtable();

		if (forTable != null) {
			additionalParams.put("TableName", forTable);
		}

		if (ofCatalog != null) {
			additionalParams.put("CatalogName", ofCatalog);
		}

		if (ofSchema != null) {
			additionalParams.put("SchemaName", ofSchema);
		}

		// results is still the empty list here, so the script runs unless the provider skips
		// metadata scripts. When it does, an empty non-null array comes back and the inner
		// connection is not asked.
		if (results.size() == 0
				&& !provider.skipsMetadataScripts()) {
			try {
				results = runScript(null, null, 0, fileName, additionalParams, 0, CallType.CALL_TABLE_META);
			}
			catch (ConfigException ex) {
				if (provider.getBooleanOption(DriverOption.CaseSensitive, false)
						&& ConfigUtil.areEqual("404", ex.getSource())) {
					String message = ex.getMessage();
					String newLine = "\r\n";
					String hint = "Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.";

					throw ErrorFactory.create(ex.getSource(),
							new StringBuilder().append(message).append(newLine).append(hint).toString(), ex, new Object[] { EbayDriverInfo.productName });
				}
				throw ex;
			}
		}

		// Passes true so hidden and unnormalized columns are kept, appended after the visible
		// ones.
		return buildColumns(forTable, results, true);
	}

	/**
	 * Returns null when sys_tables.rsd is absent and otherwise an array, possibly empty, of rows
	 * that pass the type, catalog and schema filters.
	 */
	private TableInfo[] getTablesFromScript(String ofCatalog, String ofSchema, String hint, String[] type)
			throws Exception {
		String fileName_ = "sys_tables.rsd";

		if (!ConfigUtil.fileExists(ConfigUtil.combinePath(provider.getScriptLocation(), fileName_))
				&& !getScriptResources().contains(fileName_)) {
			return null;
		}

		String fileName = ConfigUtil.combinePath(provider.getScriptLocation(), fileName_);
		Hashtable additionalParams = new Hashtable();

		if (ofCatalog != null) {
			additionalParams.put("CatalogName", ofCatalog);
		}

		if (ofSchema != null) {
			additionalParams.put("SchemaName", ofSchema);
		}

		if (hint != null) {
			additionalParams.put("TableName", hint);
		}

		int supportFlags = 0;
		List<ConfigSource> results = null;

		List<TableInfo> tables = new ArrayList();

		// results is always null at this point, so the script always runs.
		if (results == null
				|| results.size() < 1) {
			try {
				results = runScript(null, null, supportFlags, fileName, additionalParams, 0, CallType.CALL_TABLE_META);
			}
			catch (ConfigException ex) {
				if (provider.getBooleanOption(DriverOption.CaseSensitive, false)
						&& ConfigUtil.areEqual("404", ex.getSource())) {
					String message = ex.getMessage();
					String newLine = "\r\n";
					String hint2 = "Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.";

					throw ErrorFactory.create(ex.getSource(),
							new StringBuilder().append(message).append(newLine).append(hint2).toString(), ex, new Object[] { EbayDriverInfo.productName });
				}
				throw ex;
			}
		}

		// Names from the global ReplicationSkipGetDeleted setting are lower-cased as keys, so the
		// match against table names ignores case: an entry Orders matches a table named ORDERS.
		Hashtable skipGetDeleteTableList = new Hashtable();

		String[] skipGetDeletedTables = DriverSettings.GLOBAL.getNamedValue(DriverOption.ReplicationSkipGetDeleted, new String[0]);

		for (String name : skipGetDeletedTables) {
			skipGetDeleteTableList.put(name.toLowerCase(), Boolean.valueOf(true));
		}

		ExtraPropertyReader extraProperties = new ExtraPropertyReader(null);

		for (ConfigSource source : results) {
			String table_type = source.getValue("TableType");
			// With a type array given, rows with no TableType or with a type not in the array are
			// dropped. With type VIEW, a TABLE row and a row lacking TableType are both skipped; a
			// null array keeps every row.
			if ((type != null)
					&& ((ConfigUtil.isEmpty(table_type)) || (!ConfigUtil.contains(type, table_type)))) {
				continue;
			}

			String catalog = source.getValue("BaseCatalogName");
			String schema = source.getValue("BaseSchemaName");
			String name = source.getValue("TableName");
			String description = source.getValue("Description");
			boolean hidden = ConfigUtil.toBoolean(source.getValue("IsHidden"), false);

			// Same rule as in getProcedures: a null on either side counts as a match, and
			// otherwise names compare ignoring case.
			boolean equalCat = (ofCatalog == null || catalog == null || ofCatalog.equalsIgnoreCase(catalog));
			boolean equalSchema = (ofSchema == null || schema == null || ofSchema.equalsIgnoreCase(schema));

			if ((equalCat) && (equalSchema)) {

				boolean supportGetDeleted = ConfigUtil.toBoolean(source.getValue("SupportGetDeleted"), true);

				if ((supportGetDeleted)
						&& (skipGetDeleteTableList
								.containsKey(ConfigUtil.toLower(name)))) {
					supportGetDeleted = false;
				}

				// The value is written back into the row before the extra properties are read, so
				// the reader sees the adjusted flag. A missing SupportGetDeleted counts as true.
				source.setValue("SupportGetDeleted", supportGetDeleted ? "true" : "false");

				List extra = extraProperties.read(source);

				tables.add(
						new TableInfo(
								normalizeCatalogName(catalog),
								normalizeSchemaName(schema),
								name,
								table_type,
								null,
								description,
								hidden,
								extra));
			}
		}
		return tables.toArray(new TableInfo[tables.size()]);
	}

	/**
	 * ST_VIEW selects sys_views.rsd and the label VIEW; any other kind selects sys_tables.rsd and
	 * TABLE. The label is applied to every row regardless of the row's own TableType.
	 */
	private TableInfo[] getTablesOfType(String ofCatalog, String ofSchema, String hint, TableType type)
			throws Exception {
		String fileName_ = "sys_tables.rsd";
		String table_type = "TABLE";

		if (type == TableType.ST_VIEW) {
			fileName_ = "sys_views.rsd";
			table_type = "VIEW";
		}

		if (!ConfigUtil.fileExists(ConfigUtil.combinePath(provider.getScriptLocation(), fileName_))
				&& !getScriptResources().contains(fileName_)) {
			return null;
		}

		String fileName = ConfigUtil.combinePath(provider.getScriptLocation(), fileName_);
		Hashtable additionalParams = new Hashtable();

		if (ofCatalog != null) {
			additionalParams.put("CatalogName", ofCatalog);
		}

		if (ofSchema != null) {
			additionalParams.put("SchemaName", ofSchema);
		}

		if (hint != null) {
			additionalParams.put("TableName", hint);
		}

		int supportFlags = 0;
		List<ConfigSource> results = null;

		List<TableInfo> tables = new ArrayList();

		// As in getTablesFromScript, results is null here, so the script always runs.
		if (results == null
				|| results.size() < 1) {
			try {
				results = runScript(null, null, supportFlags, fileName, additionalParams, 0, CallType.CALL_TABLE_META);
			}
			catch (ConfigException ex) {
				if (provider.getBooleanOption(DriverOption.CaseSensitive, false)
						&& ConfigUtil.areEqual("404", ex.getSource())) {
					String message = ex.getMessage();
					String newLine = "\r\n";
					String hint2 = "Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.";

					throw ErrorFactory.create(ex.getSource(),
							new StringBuilder().append(message).append(newLine).append(hint2).toString(), ex, new Object[] { EbayDriverInfo.productName });
				}
				throw ex;
			}
		}

		Hashtable skipGetDeleteTableList = new Hashtable();

		String[] skipGetDeletedTables = DriverSettings.GLOBAL.getNamedValue(DriverOption.ReplicationSkipGetDeleted, new String[0]);

		for (String name : skipGetDeletedTables) {
			skipGetDeleteTableList.put(name.toLowerCase(), Boolean.valueOf(true));
		}

		ExtraPropertyReader extraProperties = new ExtraPropertyReader(null);

		for (ConfigSource source : results) {
			String catalog = source.getValue("BaseCatalogName");
			String schema = source.getValue("BaseSchemaName");
			String name = source.getValue("TableName");
			String description = source.getValue("Description");
			boolean hidden = ConfigUtil.toBoolean(source.getValue("IsHidden"), false);

			boolean equalCat = (ofCatalog == null || catalog == null || ofCatalog.equalsIgnoreCase(catalog));
			boolean equalSchema = (ofSchema == null || schema == null || ofSchema.equalsIgnoreCase(schema));

			if ((equalCat) && (equalSchema)) {

				boolean supportGetDeleted = ConfigUtil.toBoolean(source.getValue("SupportGetDeleted"), true);

				if ((supportGetDeleted)
						&& (skipGetDeleteTableList
								.containsKey(ConfigUtil.toLower(name)))) {
					supportGetDeleted = false;
				}

				source.setValue("SupportGetDeleted", supportGetDeleted ? "true" : "false");

				List extra = extraProperties.read(source);

				tables.add(
						new TableInfo(
								normalizeCatalogName(catalog),
								normalizeSchemaName(schema),
								name,
								table_type,
								null,
								description,
								hidden,
								extra));
			}
		}
		return tables.toArray(new TableInfo[tables.size()]);
	}

	/**
	 * Returns null when sys_tables.rsd is neither on disk nor a resource, which lets
	 * executeStatement fall back to the inner connection. Without a create template option, the
	 * script's declared methods must include post and the table must not already exist. A template
	 * option skips both checks.
	 */
	private ExecutionResult createTable(ServiceRequest Command)
			throws Exception {
		Statement2 statement = Command.getStatement();

		String fileName = "sys_tables.rsd";
		String fileName_ = ConfigUtil.combinePath(provider.getScriptLocation(), fileName);

		// Checks the disk with java.io.File directly, then falls back to the resource list under
		// the bare name.
		if (!new File(fileName_).exists()) {
			if (!getScriptResources().contains(fileName)) {
				return null;
			}
		}

		CreateTableStatement tablestatement = statement.getCreateTable();

		Hashtable params = new Hashtable();

		// The script receives the table name, the full query text and the parallel column lists
		// built by addColumnParams.
		params.put("table", tablestatement.getTableName());
		params.put("query", statement.getQueryText());

		addColumnParams(params, tablestatement.getColumns2(), false);

		boolean templateOptinon = false;

		if (this.provider.hasTemplateOption("create")) {
			templateOptinon = true;
		}

		if (!templateOptinon) {
			// Reads the script's declared info:methods from the first info entry. The test is a
			// case-insensitive substring check, so POST or a list containing post both pass.
			List<ConfigSource> results2 = getScriptInfo(fileName, true);
			ConfigSource source = results2.get(0);
			String methods = source.getValue("info:methods");
			if ((methods == null) || (!methods.toLowerCase().contains("post"))) {
				throw ErrorFactory.create(
						"ExecuteException",
						"The query cannot be executed: [CREATE TABLE] is not supported.",
						new Object[0]);
			}

			// The existence check looks up the name only, with null catalog and schema, unlike
			// drop and alter, which pass the statement's catalog and schema.
			int nCount = provider.findTables(null, null,
					tablestatement.getTableName()).size();
			if (nCount > 0) {
				// IF NOT EXISTS turns an existing table into a no-op result instead of an error.
				if (tablestatement.isIfNotExists()) {
					return new NoOpResult();
				}
				throw ErrorFactory.create("ExecuteException", "The table [{0}] already exists.", new Object[] { tablestatement.getTableName() });
			}
		}

		// The script runs under a fresh request of kind 1 wrapping the same statement, not the
		// caller's request.
		Command = new ServiceRequest(statement, 1, null, null);

		runScript(Command, null, 0, fileName, params, 1, CallType.CALL_TABLE_DATA);

		return new NoOpResult();
	}

	/**
	 * Mirrors createTable, but requires delete among the declared methods and treats a missing
	 * table as a no-op only when IF EXISTS is given. The script runs with operation code 3.
	 */
	private ExecutionResult dropTable(ServiceRequest Command)
			throws Exception {
		Statement2 statement = Command.getStatement();

		String fileName = "sys_tables.rsd";
		String fileName_ = ConfigUtil.combinePath(provider.getScriptLocation(), fileName);

		if (!new File(fileName_).exists()) {
			if (!getScriptResources().contains(fileName)) {
				return null;
			}
		}

		DropTableStatement droptablestatement = statement.getDropTable();

		Hashtable params = new Hashtable();

		params.put("table", droptablestatement.getTableName());

		params.put("query", statement.getQueryText());

		boolean templateOptinon = false;

		if (this.provider.hasTemplateOption("drop")) {
			templateOptinon = true;
		}

		if (!templateOptinon) {
			List<ConfigSource> results2 = getScriptInfo(fileName, true);
			ConfigSource source = results2.get(0);
			String methods = source.getValue("info:methods");
			if ((methods == null) || (!methods.toLowerCase().contains("delete"))) {
				throw ErrorFactory.create(
						"ExecuteException",
						"The query cannot be executed: [DROP TABLE] is not supported.",
						new Object[0]);
			}

			SqlSource sqlObject = droptablestatement.getTable();

			int nCount = provider.findTables(sqlObject.getCatalog(), sqlObject.getSchema(),
					sqlObject.getName()).size();

			if (nCount <= 0) {
				if (droptablestatement.isIfExists()) {
					return new NoOpResult();
				}
				throw ErrorFactory.create("ExecuteException", "The table [{0}] does not exist.", new Object[] { droptablestatement.getTableName() });
			}
		}

		Command = new ServiceRequest(statement, 1, null, null);

		runScript(Command, null, 0, fileName, params, 3, CallType.CALL_TABLE_DATA);

		return new NoOpResult();
	}

	/**
	 * Mirrors dropTable, but requires merge among the declared methods and passes operation code
	 * 2. alteroption is set only for add, alter and drop column; other action types leave it out.
	 */
	private ExecutionResult alterTable(ServiceRequest Command)
			throws Exception {
		Statement2 statement = Command.getStatement();

		String fileName = "sys_tables.rsd";
		String fileName_ = ConfigUtil.combinePath(provider.getScriptLocation(), fileName);

		if (!new File(fileName_).exists()) {
			if (!getScriptResources().contains(fileName)) {
				return null;
			}
		}

		AlterTableStatement alterTableStatement = statement.getAlterTable();

		Hashtable params = new Hashtable();

		params.put("table", alterTableStatement.getTableName());

		params.put("query", statement.getQueryText());

		ConstraintAction constraintAction = alterTableStatement.getConstraint();
		switch (constraintAction.getActionType()) {
			case ADD_COLUMN:
				params.put("alteroption", "ADD COLUMN");
				break;
			case ALTER_COLUMN:
				params.put("alteroption", "ALTER COLUMN");
				break;
			case DROP_COLUMN:
				params.put("alteroption", "DROP COLUMN");
				break;
			default:
				break;
		}

		addColumnParams(params, constraintAction.getColumns(),
				constraintAction.getActionType() == ActionType.DROP_COLUMN);

		boolean templateOptinon = false;

		if (this.provider.hasTemplateOption("alter")) {
			templateOptinon = true;
		}

		if (!templateOptinon) {
			List<ConfigSource> results2 = getScriptInfo(fileName, true);
			ConfigSource source = results2.get(0);
			String methods = source.getValue("info:methods");
			if ((methods == null) || (!methods.toLowerCase().contains("merge"))) {
				throw ErrorFactory.create(
						"ExecuteException",
						"The query cannot be executed: [ALTER TABLE] is not supported.",
						new Object[0]);
			}

			SqlSource sqlObject = alterTableStatement.getTable();

			int nCount = provider.findTables(sqlObject.getCatalog(), sqlObject.getSchema(),
					sqlObject.getName()).size();

			// A missing table is a no-op only when the statement reports isTemporary; otherwise it
			// throws.
			if (nCount <= 0) {
				if (alterTableStatement.isTemporary()) {
					return new NoOpResult();
				}
				throw ErrorFactory.create("ExecuteException", "The table [{0}] does not exist.", new Object[] { alterTableStatement.getTableName() });
			}
		}

		Command = new ServiceRequest(statement, 1, null, null);

		runScript(Command, null, 0, fileName, params, 2, CallType.CALL_TABLE_DATA);

		return new NoOpResult();
	}

	/**
	 * Builds parallel lists in which index i of every list describes the i-th column. For columns
	 * id (key) and name, columnname is [id, name] and iskey is [true, false] as strings. A null
	 * column list adds no keys at all.
	 */
	private static void addColumnParams(Hashtable params, CloneableList<ColumnDef> columns, boolean isDelete)
			throws ConfigException {
		if (columns != null) {
			List columnnames = new ArrayList();
			List sfbdatatypes = new ArrayList();
			List fbdatatypes = new ArrayList();
			List<String> iskeys = new ArrayList();
			List columnSizes = new ArrayList();
			List scales = new ArrayList();
			List<String> isNullables = new ArrayList();
			List columndefaults = new ArrayList();
			List autoincrements = new ArrayList();

			for (ColumnDef column : columns) {
				columnnames.add(column.name);
				sfbdatatypes.add(column.dataType);
				// datatype keeps the declared type as written, while rsbdatatype holds the system
				// type name derived from it.
				fbdatatypes.add(SqlTypes.toSystemTypeName(column.getDataType()));
				iskeys.add(column.isKey ? "true" : "false");
				columnSizes.add(column.size);
				scales.add(column.scale);
				isNullables.add(column.nullable ? "true" : "false");
				// Defaults, sizes, scales and auto-increment values go into the lists as raw
				// objects, nulls included; only key and nullable are turned into text.
				columndefaults.add(column.defaultValue);
				autoincrements.add(column.autoIncrement);
			}

			params.put("columnname", columnnames);
			params.put("datatype", sfbdatatypes);
			params.put("rsbdatatype", fbdatatypes);
			params.put("iskey", iskeys);
			params.put("columnsize", columnSizes);
			params.put("scale", scales);
			params.put("isnullable", isNullables);
			params.put("columndefault", columndefaults);
			params.put("autoincrement", autoincrements);
		}
	}

	/**
	 * Copies only the first value of each name, skipping nulls because Hashtable rejects null
	 * values.
	 */
	private static Hashtable toProperties(ConfigSource source) throws ConfigException {
		Hashtable properties = new Hashtable();
		for (String name : source.getNames()) {
			if (source.getValue(name, 0) != null) {
				properties.put(name, source.getValue(name, 0));
			}
		}
		return properties;
	}

	/**
	 * A null method means a view. A single method must be GET, which also means a view; any other
	 * single method throws. In a comma list, GET alone is a view and GET together with anything
	 * else, such as GET and POST, is a table. A list without GET throws.
	 */
	private static TableType parseObjectKind(String method) throws ConfigException {
		Vector methodsList = new Vector();
		if ((method == null) || (method == "")) {
			return TableType.ST_VIEW;
		}

		if (!method.contains(",")) {
			if (method.equalsIgnoreCase("GET")) {
				return TableType.ST_VIEW;
			}
			throw ErrorFactory.create("ConnectionException", "Invalid method {0} found in the script.", new Object[] { method });
		}

		String[] methods = ConfigUtil.split(method, true, ", ");
		for (String s : methods) {
			methodsList.add(s.toUpperCase());
		}

		if (methodsList.contains("GET")) {
			if (methodsList.size() > 1) {
				return TableType.ST_TABLE;
			}
			return TableType.ST_VIEW;
		}

		throw ErrorFactory.create("ConnectionException", "Invalid method {0} found in the script.", new Object[] { method });
	}

	/**
	 * Returns the tail of the path from the last character with code 46 onward, that character
	 * included. A path without it gives an empty string, and null gives null.
	 */
	private static String getExtension(String path) {
		if (path == null) {
			return null;
		}

		int extIndex = path.lastIndexOf(46);
		if (extIndex == -1) {
			return "";
		}

		return path.substring(extIndex, path.length());
	}

	/**
	 * Lower-cases the result of getExtension; null stays null.
	 */
	private static String getLowerCaseExtension(String path) {
		String strExt = null;

		strExt = getExtension(path);
		return strExt != null ? strExt.toLowerCase() : strExt;
	}

	/**
	 * Fills the shared name list only once; later calls keep the existing array.
	 */
	private static void initColumnProperties() {
		if (columnPropertyNames == null) {
			columnPropertyNames = new String[] { "IsKey",
					"IsReadOnly", "IsDBGenerated",
					"IsAutoIncrement", "NumericScale",
					"ColumnSize", "IsNullable", "TableName",
					"IsOwnedByDB", "IsHidden", "ColumnName",
					"BaseCatalogName", "BaseSchemaName", "Description",
					"References", "DataTypeName", "decimal_digits",
					"scale" };
		}
	}

	/**
	 * Asks the CreateSchema.rsb script to write a schema file named after the table at the script
	 * location, so Orders becomes Orders.rsd there. Tables whose schema source is FROM_SCRIPTINFO
	 * are left alone.
	 */
	private void generateSchemaFile(String ofCatalog, String ofSchema, String tableName)
			throws ConfigException {
		String procName = "CreateSchema";
		String fileName = tableName + "." + "rsd";

		try {
			// if the table is in SCRIPTINFO, we won't auto-generate its schema
			SchemaSource schemaSource = SchemaUtil.getSchemaSource(provider.getScriptLocation(),
					getScriptResources(), tableName);
			if (schemaSource == SchemaSource.FROM_SCRIPTINFO) {
				return;
			}
		}
		catch (Exception ex) {
			// a failed lookup still generates the schema
		}

		Hashtable params = new Hashtable();

		String fileNameKey = "FileName";

		params.put("TableName", tableName);
		params.put(fileNameKey, ConfigUtil.combinePath(provider.getScriptLocation(), fileName));

		// SchemaName and CatalogName are sent only when the provider supports multiple schemas or
		// catalogs. An empty value is replaced by the schema or catalog option.
		if (this.provider.isEnabled(DriverOption.SupportsMultipleSchemas)) {
			if (ConfigUtil.isEmpty(ofSchema)) {
				ofSchema = this.provider.getOption("schema");
			}
			params.put("SchemaName", ofSchema);
		}

		if (this.provider.isEnabled(DriverOption.SupportsMultipleCatalogs)) {
			if (ConfigUtil.isEmpty(ofCatalog)) {
				ofCatalog = this.provider.getOption("catalog");
			}
			params.put("CatalogName", ofCatalog);
		}

		try {
			// A failure is logged instead of thrown, so one bad table does not stop generation of
			// the rest.
			runScript(null, null, 0, new StringBuilder(procName).append('.').append("rsb").toString(), params, 1, CallType.CALL_TABLE_DATA);
		}
		catch (Exception ex) {
			provider.log(ConfigUtil.errorMessage(ex), 0);
		}
	}

	/**
	 * Lists tables and views through the provider; a listing that fails is logged and treated as
	 * empty. Only entries whose type is TABLE or VIEW, ignoring case, get a schema file.
	 */
	private void generateSchemaFiles(String ofCatalog, String ofSchema)
			throws ConfigException {
		TableInfo[] tables = new TableInfo[0];
		TableInfo[] views = new TableInfo[0];

		try {
			tables = provider.getTablesOfKind(ofCatalog, ofSchema, null);
		}
		catch (Exception ex) {
			provider.log(ex, 0);
		}

		try {
			views = provider.getViews(ofCatalog, ofSchema, null);
		}
		catch (Exception ex) {
			provider.log(ex, 0);
		}

		for (int i = 0; i < tables.length; i++) {
			TableInfo table = tables[i];
			if (ConfigUtil.equalsIgnoreCase("TABLE", table.getTableType())) {
				generateSchemaFile(table.getCatalog(), table.getSchema(), table.getName());
			}
		}

		for (int i = 0; i < views.length; i++) {
			TableInfo view = views[i];
			if (ConfigUtil.equalsIgnoreCase("VIEW", view.getTableType())) {
				generateSchemaFile(view.getCatalog(), view.getSchema(), view.getName());
			}
		}
	}
}
