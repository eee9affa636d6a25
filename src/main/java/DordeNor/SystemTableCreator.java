/*
 * Answers metadata queries in one of two ways: it runs translated SQL on the real database, or it
 * copies the connection's tables, views, procedures and keys into seven helper tables in a session
 * and queries those. prepareExecution parses the SQL, rejects anything that is not a meta query,
 * picks a transformer from the RealDB setting and stores the translated query, which createResult
 * later runs. In catalog mode, createSystemTables fills the helper tables by walking connection
 * metadata. Each row goes in through a parameterized insert whose @pN placeholders follow the
 * order of the column definitions. Rows are linked by bracketed path keys such as
 * [catalog][schema][table], so a column row's ParentId equals its table row's Id. A failure while
 * building or querying drops all seven tables and wraps the error.
 */
package DordeNor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class SystemTableCreator extends AbstractQueryStatement
{
	/**
	 * Shared renderer, created lazily and used only by quoteName; being static, every instance of
	 * this class reuses the first one created.
	 */
	private static CryptoProviderFactory sqlBuilder2 = null;

	/**
	 * Names of the helper tables built in the session; tablesExist checks only the first two of
	 * them.
	 */
	private static String tablesTableName = "asys_tables";
	private static String tableColumnsTableName = "asys_tablecolumns";
	private static String constraintsTableName = "asys_constraints";
	private static String constraintColumnsTableName = "asys_constraintcolumns";
	private static String proceduresTableName = "asys_procedures";
	private static String procedureParametersTableName = "asys_procedureparameters";
	private static String foreignKeysTableName = "asys_foreignkeys";
	
	/**
	 * Every helper table, used by the failure path in queryCatalogTables to drop them all in this
	 * order.
	 */
	protected static String[] systemTableNames = new String[] {
		tablesTableName,
		tableColumnsTableName,
		proceduresTableName,
		procedureParametersTableName,
		constraintsTableName,
		constraintColumnsTableName,
		foreignKeysTableName };


	
	/**
	 * Column layouts for each helper table, in the exact order toParameters numbers them: the
	 * value bound to parameter pN fills the Nth column here. Adding or reordering a column
	 * therefore means changing the matching parameter list in its insert helper. The third
	 * argument is NOT NULL and the fourth the declared size.
	 */
	private static ColumnDef[]  constraintColumnsColumns = new ColumnDef[] {
		columnDef("Id","VARCHAR",false, 200),
		columnDef("ConstraintId","VARCHAR", true, 200),
		columnDef("ColumnId","VARCHAR",true, 200)
	};

	private static ColumnDef[]  constraintsColumns = new ColumnDef[] {
		columnDef("Id","VARCHAR",true, 200),
		columnDef("TableName","VARCHAR",true, 200),
		columnDef("ConstraintName","VARCHAR",false, 200),
		columnDef("ConstraintType","VARCHAR",false, 40)
	};

	private static ColumnDef[]  procedureParametersColumns = new ColumnDef[] {
		columnDef("Id","VARCHAR",true, 200),
		columnDef("ParentId","VARCHAR",false, 200),
		columnDef("CatalogName","VARCHAR",false, 200),
		columnDef("SchemaName","VARCHAR",false, 200),
		columnDef("ProcedureName","VARCHAR",false, 200),
		columnDef("ParameterName","VARCHAR",false, 200),
		columnDef("Ordinal","INTEGER",false, 200),
		columnDef("Direction","VARCHAR",false, 10),
		columnDef("DataType","VARCHAR",false, 200),
		columnDef("Scale","INTEGER",false, 200)
	};

	private static ColumnDef[]  proceduresColumns = new ColumnDef[] {
		columnDef("Id","VARCHAR",true, 200),
		columnDef("CatalogName","VARCHAR",false, 200),
		columnDef("SchemaName","VARCHAR",false, 200),
		columnDef("ProcedureName","VARCHAR",false, 200),
		columnDef("ProcedureType","VARCHAR",false, 200)
	};
	
	/**
	 * A size of 0 leaves the size unset in columnDef, so these INTEGER columns get no length,
	 * while the INTEGER columns in other layouts pass 200 and do get one.
	 */
	private static ColumnDef[]  tableColumnsColumns = new ColumnDef[] {
		columnDef("Id","VARCHAR",true, 200),
		columnDef("ParentId","VARCHAR",false, 200),
		columnDef("CatalogName","VARCHAR",false, 200),
		columnDef("SchemaName","VARCHAR",false, 200),
		columnDef("ColumnName","VARCHAR",false, 200),
		columnDef("Ordinal","INTEGER",false, 0),
		columnDef("IsNullable","INTEGER",false, 0),
		columnDef("DataType","VARCHAR",false, 200),
		columnDef("IsDbGenerated","INTEGER",false, 0),
		columnDef("IsOwnedByDB","INTEGER",false, 0),
		columnDef("Scale","INTEGER",false, 0)
	};
	
	private static ColumnDef[] tablesColumns = new ColumnDef[] {
		columnDef("Id","VARCHAR", true, 200),
		columnDef("TableName","VARCHAR", false, 200),
		columnDef("TableType","VARCHAR", false, 200),
		columnDef("CatalogName","VARCHAR", false, 200),
		columnDef("SchemaName","VARCHAR", false, 200)
	};
	
	private static ColumnDef[] foreignKeysColumns = new ColumnDef[] {
		columnDef("Id","VARCHAR", true, 200),
		columnDef("ToColumnId","VARCHAR", true, 200),
		columnDef("FromColumnId","VARCHAR", false, 200),
		columnDef("ConstraintId","VARCHAR", false, 200),
		columnDef("Ordinal","INTEGER", false, 200)
	};

	
	
	/**
	 * The transformer is created on the first prepareExecution and then reused; translatedQuery
	 * holds its output for createResult, so prepareExecution must run first.
	 */
	private StringTransformer queryRunner = null;	
	private String translatedQuery = null;
	
	@Override
	protected void prepareExecution() throws Exception
	{
		
		super.prepareExecution();

		String sql = query.getStatement().getSql();

		Statement2 parsed = Statement2.parse(sql);

		// A statement without a meta type is not a meta query; the error message quotes the
		// original SQL.
		if (parsed.getMetaType() == null)
			throw Messages.create("MetaQueryStatement",
					"The '{0}' is invalid meta query.", new Object[] { query
							.getStatement().getSql() });

		// the "RealDB" driver setting decides whether meta queries go to the real database
		if (queryRunner == null)
		{
			if (ConfigUtil.isEqual(EbayDriverInfo
					.getInfoValue("RealDB"), "TRUE"))
			{
				queryRunner = new RealDatabaseResolver();
			}
			else
			{
				queryRunner = new SchemaQueryResolver();
			}
		}

		// The translation is computed up front so createResult only has to execute it.
		translatedQuery = queryRunner.transform(sql);

	}
    
	@Override
	protected RecordSource createResult() throws Exception
	{
		// Reads the same RealDB setting as prepareExecution to choose between running the
		// translation on the real database and running it against the helper tables.
		if (ConfigUtil.isEqual(EbayDriverInfo
				.getInfoValue("RealDB"), "TRUE"))
		{
			return queryRealDatabase();
		}
		else
		{
			return queryCatalogTables();
		}   
	}
	
	private RecordSource queryCatalogTables() throws Exception {
		// Opens a fresh session from the default session; the helper tables live in it, and both
		// building and querying go through this one session.
		DatabaseSession session = connection.getSessionManager().getDefaultSession().openSession();

		try
		{
			// Builds or reuses the helper tables before the translated query reads them.
			createSystemTables(session);

			if (session != null)
			{
				// Runs the translated SELECT with the caller's params against the helper tables
				// and returns its result directly.
				return session.execute(
					new ServiceRequest(
						new Statement2(
							translatedQuery,
							null,
							StatementType.SELECT
						),
						1,
						null
					),
					params,
					0
				);
			}
		}
		catch (Exception e)
		{
			// drop the partially built system tables before rethrowing
			for (int i = 0; i < systemTableNames.length; i++) {
				RecordSource rs = null;

				try
				{
					// Each drop is attempted on its own; any error is ignored, so the remaining
					// drops still run.
					rs = session.execute(
						new ServiceRequest(new Statement2(
							"DROP TABLE " + quoteName(new SqlSource(
								SystemTableCreator.systemTableNames[i])),
							null,
							StatementType.DROP
						), 1),
						null,
						0
					);
				}
				catch (Exception e1)
				{
				}
				finally
				{
					if (rs != null)
						rs.close();
				}
			}

			// The session is disconnected only on this failure path, and the original exception is
			// wrapped together with its message.
			session.disconnect();

			throw new ConfigException("MetaQueryStatement", ApplicationException.messageOf(e), e);
		}

		// Reached only when the session is null, giving an empty result with no rows.
		return new EmptyResult(0);
	}
	
	private RecordSource queryRealDatabase() throws Exception {
		// The translated text is parsed again and run as a plain select through SelectExecutor on
		// this connection, with mode 1 and the caller's params.
		Statement2 q = Statement2.parse(translatedQuery);

		SelectExecutor dq = new SelectExecutor();
		dq.connection = connection;
		dq.query = q;
		dq.mode = 1;

		return dq.execute(params);		
	}

	private void createSystemTables(DatabaseSession session)
			throws Exception {
		// Skips the whole rebuild when the tables and table-columns helpers already exist, so
		// metadata gathered on an earlier call is returned as is.
		if (tablesExist(session)) return;
		// Creates all seven tables empty, recreating any that exist, before any rows are inserted.
		createAllTables(session);

		List<?> processedTables = new ArrayList<Object>();

		String connectionCatalog = connection.getDefaultCatalog();
		connectionCatalog = ConfigUtil.isEmpty(connectionCatalog)?null:connectionCatalog;
		String connectionSchema = connection.getDefaultSchema();
		connectionSchema = ConfigUtil.isEmpty(connectionSchema)?null:connectionSchema;
		

		// Walks every object of type TABLE and reads its columns with types, keys and details so
		// primary keys can be recorded; withApiCall follows the ShowAPICallColumn option, with
		// false as the default.
		TableInfoList tables = connection.getTables(null, null, null, new String[] { "TABLE" }, null);
		for (int i = 0; i < tables.size(); i++) {
			String tableName = tables.getEntry(i).getName();
			String catalog = tables.getEntry(i).getCatalog();
			String schema = tables.getEntry(i).getSchema();
			
			ColumnOptions options = new ColumnOptions();
			options.withTypes = true;
			options.withKeys = true;
			options.withDetails = true;
			options.withApiCall = connection.getOption("ShowAPICallColumn", false);
			
			TableMeta meta = new TableMeta(connection.getColumns(catalog, schema, tableName, options));

			populateTableOrView(session, catalog, schema, tableName, false, meta);
		}

		// Views take the same path with the view flag set, so their rows get type VIEW.
		TableInfoList views = connection.getViews(null, null, null);
		for (int i = 0; i < views.size(); i++) {
			String tableName = views.getEntry(i).getName();
			String catalog = views.getEntry(i).getCatalog();
			String schema = views.getEntry(i).getSchema();
	
			ColumnOptions options = new ColumnOptions();
			options.withTypes = true;
			options.withKeys = true;
			options.withDetails = true;
			options.withApiCall = connection.getOption("ShowAPICallColumn", false);
			
			
			TableMeta meta = new TableMeta(connection.getColumns(catalog, schema, tableName, options));
	
			populateTableOrView(session, catalog, schema, tableName, true, meta);
		}
		
		// Each procedure's parameters are fetched separately by catalog, schema and name before
		// its rows are inserted.
		ProcedureInfoList procedures = connection.getProcedures(null, null, null, false);
		for (int i = 0; i < procedures.size(); i++) {
			String procedureName = procedures.getEntry(i).getName();
			String catalog = procedures.getEntry(i).getCatalog();
			String schema = procedures.getEntry(i).getSchema();

			ProcedureParamList parameters = connection.getProcedureParams(catalog, schema, procedureName);

			addProcedure(session, catalog, schema, procedureName, parameters);
		}

		// Foreign keys come last, from a query over sys_keycolumns rather than from per-table
		// metadata.
		addForeignKeyRows(session);
	}

	private boolean tablesExist(DatabaseSession session) throws Exception {
		// Only the first two helper tables are checked; whether the other five exist is not
		// tested.
		if (!TableChecker.exists(session, new SqlSource(tablesTableName)))
			return false;

		return (TableChecker.exists(session,
				new SqlSource(tableColumnsTableName)));
	}

	private void createAllTables(DatabaseSession session)
			throws Exception {
		createTable(session, newTableRef(tablesTableName), tablesColumns);
		createTable(session, newTableRef(tableColumnsTableName),
				tableColumnsColumns);
		createTable(session, newTableRef(proceduresTableName),
				proceduresColumns);
		createTable(session, newTableRef(procedureParametersTableName),
				procedureParametersColumns);
		createTable(session, newTableRef(constraintsTableName),
				constraintsColumns);
		createTable(session, newTableRef(constraintColumnsTableName),
				constraintColumnsColumns);
		createTable(session, newTableRef(foreignKeysTableName), 
				foreignKeysColumns);
	}

	private void createTable(DatabaseSession session, SqlSource ref,
			ColumnDef[] columns) throws Exception {
		// An existing table is dropped first, so a create always starts from an empty table with
		// the current layout.
		if (TableChecker.exists(session, ref)) {
			executeStatement(session, "DROP TABLE " + quoteName(ref), null);
		}

		CreateTableStatement stmt = new CreateTableStatement(null);
		stmt.setTableName(ref);
		CloneableList<ColumnDef> columnDefs = new CloneableList<ColumnDef>();
		for (int i = 0; i < columns.length; i++)
			columnDefs.add(columns[i]);

		stmt.setColumns2(columnDefs);

		// The renderer turns the statement object into SQL text, which executeStatement then
		// parses again to run.
		CryptoProviderFactory factory = CryptoProviderFactory.createDefault();

		executeStatement(session, factory.render(stmt), null);
	}

	private void populateTableOrView(DatabaseSession session, String catalog,
			String schema, String xx, boolean view, TableMeta meta)
			throws Exception {

		// The table row goes in first, then one row per column, then primary-key constraints; all
		// of them share the [catalog][schema][table] key that addTableRow writes as Id.
		addTableRow(session, catalog, schema, xx, (view ? "VIEW" : "TABLE"));

		for (int i = 0; i < meta.size(); i++) {

			addColumnRow(session, xx, meta, i);

		}

		addPrimaryKeys(session, xx, meta);
	}

	private void addPrimaryKeys(DatabaseSession session, String tableName,
			TableMeta meta) throws Exception {
		// Each primary-key column produces its own constraint. For table orders with key column
		// id, the name is pk_orders_id, which is used as Id, as ConstraintName and as the
		// constraint-column row's Id and ConstraintId. A two-column key therefore yields two
		// separate constraints.
		for (int i = 0; i < meta.size(); i++) {
			if (meta.isPrimaryKey(i)) {
				String query4 = renderCreateTable(
						newTableRef(constraintsTableName),
						toParameters(constraintsColumns));

				String cn = meta.getColumnName(i);
				String pkName = "pk_" + tableName + "_" + cn;

				ParameterList ps = new ParameterList();
				ps.add(new Parameter("p0", Types.VARCHAR, pkName));
				// TableName holds the bracketed path of the table, not its bare name.
				ps
						.add(new Parameter("p1", Types.VARCHAR, bracketedName(new String[] {
								meta.getCatalog(i), meta.getSchema(i),
								meta.getTableName(i) })));
				ps.add(new Parameter("p2", Types.VARCHAR, pkName));
				ps.add(new Parameter("p3", Types.VARCHAR, "PRIMARY KEY"));

				executeStatement(session, query4, ps);

				ps.clear();

				query4 = renderCreateTable(
						newTableRef(constraintColumnsTableName),
						toParameters(constraintColumnsColumns));

				ps.add(new Parameter("p0", Types.VARCHAR, pkName));
				ps.add(new Parameter("p1", Types.VARCHAR, pkName));
				// ColumnId is the same bracketed path that addColumnRow writes as the column's Id,
				// which links the constraint to its column row.
				ps
						.add(new Parameter("p2", Types.VARCHAR, bracketedName(new String[] {
								meta.getCatalog(i), meta.getSchema(i),
								meta.getTableName(i), meta.getColumnName(i) })));

				executeStatement(session, query4, ps);
			}
		}
	}

	private void addColumnRow(DatabaseSession session, String xx, TableMeta meta, int i)
			throws Exception {

		// Renders an insert into the table-columns helper with placeholders @p0 to @p10; the
		// eleven parameters below must follow the order of tableColumnsColumns.
		String query3 = renderCreateTable(newTableRef(tableColumnsTableName),
				toParameters(tableColumnsColumns));

		int it = meta.getSqlType(i);

		ParameterList ps = new ParameterList();

		// Id is the full [catalog][schema][table][column] path with empty parts skipped, so a
		// column of a table with an empty catalog reads [schema][table][column].
		ps.add(new Parameter("p0", Types.VARCHAR, bracketedName(new String[] {
				meta.getCatalog(i), meta.getSchema(i), meta.getTableName(i),
				meta.getColumnName(i) })));

		// ParentId matches the Id of the table row written by addTableRow.
		ps.add(new Parameter("p1", Types.VARCHAR, bracketedName(new String[] {
				meta.getCatalog(i), meta.getSchema(i), meta.getTableName(i) })));

		ps.add(new Parameter("p2", Types.VARCHAR, meta.getCatalog(i)));

		ps.add(new Parameter("p3", Types.VARCHAR, meta.getSchema(i)));

		ps.add(new Parameter("p4", Types.VARCHAR, meta.getColumnName(i)));

		ps.add(new Parameter("p5", Types.INTEGER, meta.getOrdinal(i)));

		ps.add(new Parameter("p6", Types.INTEGER, meta.isNullable(i)));

		// SQL types outside mapSqlType's list are stored as varchar.
		ps.add(new Parameter("p7", Types.VARCHAR, mapSqlType(meta
				.getSqlType(i), "varchar")));

		// IsDbGenerated is set when the column is either database-generated or auto-increment.
		ps
				.add(new Parameter("p8", Types.INTEGER, isIdentity(i,
						meta)));
		ps.add(new Parameter("p9", Types.INTEGER, meta.isOwnedByDb(i)));

		ps.add(new Parameter("p10", Types.INTEGER, meta.getColumn(i).getScale()));

		executeStatement(session, query3, ps);
	}

	private void addTableRow(DatabaseSession session, String catalog, String schema,
			String xx, String tableType) throws Exception {
		String query2 = renderCreateTable(newTableRef(tablesTableName),
				toParameters(tablesColumns));

		String key = bracketedName(new String[] { catalog, schema, xx });

		ParameterList ps = new ParameterList();
		ps.add(new Parameter("p0", Types.VARCHAR, key));
		ps.add(new Parameter("p1", Types.VARCHAR, xx));
		ps.add(new Parameter("p2", Types.VARCHAR, tableType));
		ps.add(new Parameter("p3", Types.VARCHAR, catalog));
		ps.add(new Parameter("p4", Types.VARCHAR, schema));

		executeStatement(session, query2, ps);
	}

	public void addProcedure(DatabaseSession session, String catalog, String schema,
			String name, ProcedureParamList pp)
			throws Exception {
		// Every entry is typed PROCEDURE; no other type is passed here.
		addProcedureRow(session, catalog, schema, name, "PROCEDURE");

		// Keeps one parameter per upper-cased name, mapping the name to the index of the entry
		// kept, so names that differ only in case collapse into one.
		Hashtable<String, Integer> seen = new Hashtable<String, Integer>();
		for (int i = 0; i < pp.size(); i++) {
			String str = pp.getEntry(i).getName().toUpperCase();

			if (seen.containsKey(str)) {
				// Example: entry 0 named @x with direction 1 and entry 3 named @X with another
				// direction share the key @X, and entry 3 replaces entry 0. If the first entry's
				// direction is not 1, or both are 1, the first one stays.
				int oldDirection = pp.getEntry((seen.get(str))
						.intValue()).getDirection();
				int newDirection = pp.getEntry(i).getDirection();

				// for parameters sharing a name, a non-IN parameter replaces an IN one
				if (oldDirection == 1 && newDirection != 1)
					seen.put(str, Integer.valueOf(i));
			} else {
				seen.put(str, Integer.valueOf(i));
			}
		}

		// Hashtable enumeration follows no set order, so parameter rows are inserted in no
		// particular order; each row's position is kept in its Ordinal column.
		Enumeration<String> en = seen.keys();
		while (en.hasMoreElements()) {
			String en2 = en.nextElement();

			int index = seen.get(en2).intValue();

			addProcedureParameter(session, name, pp, index);
		}
	}

	private void addProcedureParameter(DatabaseSession session, String name,
			ProcedureParamList pp, int i) throws Exception {
		// Placeholders @p0 to @p9 match procedureParametersColumns in order.
		String query8 = renderCreateTable(
				newTableRef(procedureParametersTableName),
				toParameters(procedureParametersColumns));

		ParameterList ps = new ParameterList();
		// Id is the bare parameter name, while ParentId carries the [catalog][schema][procedure]
		// path that matches the procedure row's Id.
		ps.add(new Parameter("p0", Types.VARCHAR, pp.getEntry(i).getName()));
		ps.add(new Parameter("p1", Types.VARCHAR, bracketedName(new String[] {
				pp.getEntry(i).getCatalog(), pp.getEntry(i).getSchema(), pp.getEntry(i).getProcedure() })));
		ps.add(new Parameter("p2", Types.VARCHAR, pp.getEntry(i).getCatalog()));
		ps.add(new Parameter("p3", Types.VARCHAR, pp.getEntry(i).getSchema()));
		ps.add(new Parameter("p4", Types.VARCHAR, pp.getEntry(i).getProcedure()));
		ps.add(new Parameter("p5", Types.VARCHAR, pp.getEntry(i).getName()));
		ps.add(new Parameter("p6", Types.INTEGER, pp.getEntry(i).getOrdinal() + ""));
		// Direction 1 is written as IN; every other direction value is written as INOUT.
		ps.add(new Parameter("p7", Types.VARCHAR, pp.getEntry(i).getDirection() == 1 ? "IN" : "INOUT"));

		String xx = pp.getEntry(i).getDataTypeName();
		int it = pp.getEntry(i).getDataType();

		// DataType stores the driver's type name as given, unlike table columns, which go through
		// mapSqlType.
		ps.add(new Parameter("p8", Types.VARCHAR, xx));
		ps.add(new Parameter("p9", Types.INTEGER, pp.getEntry(i).getScale()));

		executeStatement(session, query8, ps);
	}

	private void addProcedureRow(DatabaseSession session, String catalog, String schema,
			String name, String procedureType) throws Exception {

		String query5 = renderCreateTable(newTableRef(proceduresTableName),
				toParameters(proceduresColumns));

		ParameterList ps = new ParameterList();

		// This [catalog][schema][name] Id, with empty parts left out, is what parameter rows use
		// as ParentId.
		String key = bracketedName(new String[] { catalog, schema, name });
		ps.add(new Parameter("p0", Types.VARCHAR, key));
		ps.add(new Parameter("p1", Types.VARCHAR, catalog));
		ps.add(new Parameter("p2", Types.VARCHAR, schema));
		ps.add(new Parameter("p3", Types.VARCHAR, name));
		ps.add(new Parameter("p4", Types.VARCHAR, procedureType));

		executeStatement(session, query5, ps);
	}

	private void addForeignKey(DatabaseSession session, String foreignKeyName,
			String catalogName, String schemaName, String tableName, 
			String keyColumnName, String foreignKeyCatalogName,
			String foreignKeySchemaName, String foreignKeyTableName, String foreignKeyColumnName,
			int ordinal) throws Exception {

		// Writes three rows per key column: one into the foreign-keys table, then a FOREIGN KEY
		// constraint and its constraint column, all keyed by foreignKeyName.
		String query7 = renderCreateTable(newTableRef(foreignKeysTableName),
				toParameters(foreignKeysColumns));

		ParameterList ps = new ParameterList();

		ps.add(new Parameter("p0", Types.VARCHAR, foreignKeyName));
		// ToColumnId receives the referenced column's path, and FromColumnId the referencing
		// column's path, which matches that column's Id in the table-columns helper.
		ps
				.add(new Parameter("p1", Types.VARCHAR, bracketedName(new String[] {
						foreignKeyCatalogName, foreignKeySchemaName,
						foreignKeyTableName, foreignKeyColumnName })));
		ps
				.add(new Parameter("p2", Types.VARCHAR, bracketedName(new String[] {
						catalogName, schemaName, tableName, keyColumnName })));
		ps.add(new Parameter("p3", Types.VARCHAR, foreignKeyName));
		// Ordinal is the running count passed in by addForeignKeyRows.
		ps.add(new Parameter("p4", Types.INTEGER, ordinal));

		executeStatement(session, query7, ps);


		query7 = renderCreateTable(newTableRef(constraintsTableName),
				toParameters(constraintsColumns));

		ps = new ParameterList();

		ps.add(new Parameter("p0", Types.VARCHAR, foreignKeyName));
		// The constraint belongs to the referencing table, addressed by the same path as its table
		// row.
		ps
				.add(new Parameter("p1", Types.VARCHAR, bracketedName(new String[] {
						catalogName, schemaName, tableName })));
		ps.add(new Parameter("p2", Types.VARCHAR, foreignKeyName));
		ps.add(new Parameter("p3", Types.VARCHAR, "FOREIGN KEY"));

		executeStatement(session, query7, ps);

		ps.clear();

		query7 = renderCreateTable(newTableRef(constraintColumnsTableName),
				toParameters(constraintColumnsColumns));

		ps.add(new Parameter("p0", Types.VARCHAR, foreignKeyName));
		ps.add(new Parameter("p1", Types.VARCHAR, foreignKeyName));
		ps
				.add(new Parameter("p2", Types.VARCHAR, bracketedName(new String[] {
						catalogName, schemaName, tableName, keyColumnName })));

		executeStatement(session, query7, ps);
	}

	private void addForeignKeyRows(DatabaseSession session) throws Exception {
		RecordSource rs = null;
		
		try {
			// Foreign-key columns come from the sys_keycolumns meta table, filtered to rows marked
			// as foreign keys.
			String sql = "SELECT * FROM sys_keycolumns WHERE IsForeignKey=true";

			// Result positions start at -1 and are set by matching column names, so a column
			// missing from the result leaves its value null on every row.
			int origCatalogNameColumn = -1;
			int origSchemaNameColumn  = -1;
			int origTableNameColumn   = -1;
			int origColumnNameColumn  = -1;
			
			int referencedCatalogNameColumn = -1;
			int referencedSchemaNameColumn  = -1;
			int referencedTableNameColumn   = -1;
			int referencedColumnNameColumn  = -1;
			
			int foreignKeyNameColumn    = -1;

			
			// The query goes through the connection's own statement factory rather than the helper
			// session.
			rs = query(sql, new ParameterList());

			// A null column array leaves every position at -1, so each row is still recorded, with
			// null names.
			ColumnDescriptor[] columns = rs.getColumns();

			if (columns != null)
			{
				for (int idx = 0; idx < columns.length; idx++) {
					ColumnDescriptor column = columns[idx];
					if (ConfigUtil.isEqual("CatalogName", column.getName()))
						origCatalogNameColumn = idx;
					else if (ConfigUtil.isEqual("SchemaName", column.getName()))
						origSchemaNameColumn = idx;
					else if (ConfigUtil.isEqual("TableName", column.getName()))
						origTableNameColumn = idx;
					else if (ConfigUtil.isEqual("ColumnName", column.getName()))
						origColumnNameColumn = idx;
					else if (ConfigUtil.isEqual("ReferencedCatalogName", column.getName()))
						referencedCatalogNameColumn = idx;
					else if (ConfigUtil.isEqual("ReferencedSchemaName", column.getName()))
						referencedSchemaNameColumn = idx;
					else if (ConfigUtil.isEqual("ReferencedTableName", column.getName()))
						referencedTableNameColumn = idx;
					else if (ConfigUtil.isEqual("ReferencedColumnName", column.getName()))
						referencedColumnNameColumn = idx;
					else if (ConfigUtil.isEqual("ForeignKeyName", column.getName()))
						foreignKeyNameColumn = idx;
				}	
			}
			
			// The ordinal counts rows across the whole result, not within each key: two
			// single-column keys get ordinals 0 and 1.
			int ordinal = 0;

			while (rs.next()) {

				String foreignKeyName = null;
				String origCatalogName = null;
				String origSchemaName  = null;
				String origTableName   = null;
				String origColumnName  = null;
				
				String referencedCatalogName = null;
				String referencedSchemaName  = null;
				String referencedTableName   = null;
				String referencedColumnName  = null;
				
				if (foreignKeyNameColumn != -1)
					foreignKeyName = (String) rs.getValue(foreignKeyNameColumn);
				
				if (origCatalogNameColumn != -1)
					origCatalogName = (String) rs.getValue(origCatalogNameColumn);
				
				if (origSchemaNameColumn != -1)
					origSchemaName  = (String) rs.getValue(origSchemaNameColumn);
				
				if (origTableNameColumn != -1)
					origTableName   = (String) rs.getValue(origTableNameColumn);
				
				if (origColumnNameColumn != -1)
					origColumnName  = (String) rs.getValue(origColumnNameColumn);

				if (referencedCatalogNameColumn != -1)
					referencedCatalogName = (String) rs.getValue(referencedCatalogNameColumn);
				
				if (referencedSchemaNameColumn != -1)
					referencedSchemaName  = (String) rs.getValue(referencedSchemaNameColumn);
				
				if (referencedTableNameColumn != -1)
					referencedTableName   = (String) rs.getValue(referencedTableNameColumn);
				
				if (referencedColumnNameColumn != -1)
					referencedColumnName  = (String) rs.getValue(referencedColumnNameColumn);
				
				addForeignKey(session, 
						foreignKeyName, 
						origCatalogName,
						origSchemaName,
						origTableName,
						origColumnName,
						referencedCatalogName,
						referencedSchemaName,
						referencedTableName,
						referencedColumnName, 
						ordinal++);
			}
		}
		finally
		{
			// The result is closed even when building a row fails.
			if (rs != null)
				rs.close();
		}

	}

	private void executeStatement(DatabaseSession session, String sql,
			ParameterList ps) throws Exception {
		RecordSource rs = null;
		try
		{
			// Any result is closed at once, since only the side effect is needed; ps is null for
			// statements without placeholders.
			rs = session.execute(new ServiceRequest(Statement2.parse(sql), 1,
					null, null), ps, 0);
		}
		finally
		{
			if (rs != null)
				rs.close();
		}
		
		
	}

	private RecordSource query(String sql, ParameterList ps) throws Exception {
		// Creates the statement from the connection's statement factory, with the connection cast
		// to Request2, and runs it with the given parameters.
		AbstractQueryStatement query = connection.getStatementFactory().createStatement((Request2) connection,
				1, sql);

		return query.execute(ps);
	}

	private SqlSource newTableRef(String tableName) {
		SqlSource ref = new SqlSource(tableName);
		return ref;
	}

	// joins the non-empty parts as [part1][part2]...
	private static String bracketedName(String[] vals) {
		StringBuilder result = new StringBuilder();

		for (int i = 0; i < vals.length; i++) {
			// Parts that ConfigUtil.isEmpty reports as empty are left out: with an empty schema,
			// {"sales", "", "orders"} gives [sales][orders].
			if (!ConfigUtil.isEmpty(vals[i]))
				result.append("[").append(vals[i]).append("]");
		}

		return result.toString();
	}

	private static boolean isIdentity(int i, TableMeta meta) throws ConfigException {
		// True when the column is database-generated or auto-increment; isAutoIncrement is read
		// even when the first check already decides.
		boolean autoIncr = meta.isAutoIncrement(i);

		if (meta.isDbGenerated(i))
			return true;

		if (autoIncr)
			return true;

		return false;
	}

	private static String quoteName(SqlSource src) throws Exception {
		// Created on first use and kept for all later calls.
		if (sqlBuilder2 == null) {
			sqlBuilder2 = CryptoProviderFactory.createDefault();
		}

		return sqlBuilder2.quoteIdentifier(src);
	}

	private static ColumnDef columnDef(String bracketedName,
			String dataType, boolean notNull, int len) {
		ColumnDef result = new ColumnDef();
		result.name = bracketedName;
		result.dataType = dataType;
		// The flag is inverted, so notNull true gives nullable false. A length of 0 leaves size
		// unset; any other length is stored as text, for example 200 becomes "200".
		result.nullable = !notNull;

		if (len != 0)
			result.size = (len + "");

		return result;
	}

	// maps each column to the positional parameter @p<index>
	private static CloneableList<Expression> toParameters(ColumnDef[] columns) {
		CloneableList<Expression> result = new CloneableList<Expression>();

		for (int i = 0; i < columns.length; i++) {
			// For tablesColumns this yields Id=@p0, TableName=@p1 through SchemaName=@p4, which
			// the callers' parameters p0 to p4 then fill.
			NamedColumn ae = new NamedColumn(columns[i].name,
					new ExpressionWrapper("@p" + i));
			result.add(ae);
		}

		return result;
	}

	private static String renderCreateTable(SqlSource table,
			CloneableList<Expression> columnValues) throws Exception {
		// Builds an insert statement into the given table with the column-to-placeholder pairs and
		// renders it to SQL text, using a fresh default renderer on each call.
		InsertStatement stmt = new InsertStatement(null);
		stmt.setTable(table);
		stmt.setColumns(columnValues);

		CryptoProviderFactory factory = CryptoProviderFactory.createDefault();

		return factory.render(stmt);
	}

	private static String mapSqlType(int sqlType, String defaultType) throws ConfigException {
		// JDBC types not listed here return defaultType; for example Types.CLOB yields whatever
		// the caller passed, which is varchar in addColumnRow. DOUBLE is written as real and
		// TIMESTAMP as datetime.
		switch (sqlType) {
		case Types.BOOLEAN:
			return "bool";
		case Types.BINARY:
			return "binary";
		case Types.BIGINT:
			return "bigint";
		case Types.SMALLINT:
			return "smallint";
		case Types.FLOAT:
			return "float";
		case Types.DOUBLE:
			return "real";
		case Types.DECIMAL:
			return "decimal";
		case Types.VARCHAR:
			return "varchar";
		case Types.DATE:
			return "date";
		case Types.TIME:
			return "time";
		case Types.TIMESTAMP:
			return "datetime";
		case Types.INTEGER:
			return "int";
		case Types.TINYINT:
			return "tinyint";
		case 66647:
			return "uuid";
		}

		return defaultType;
	}
}
