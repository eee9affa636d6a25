package DordeNor;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The JDBC database metadata of the driver, read from the system tables (sys_tables, sys_tablecolumns,
 * sys_keycolumns, sys_foreignkeys, sys_indexes, sys_procedures, sys_procedureparameters, sys_catalogs,
 * sys_schemas, sys_sqlinfo) and written in the columns JDBC defines.
 */
public class EbayDatabaseMetaData implements DatabaseMetaData {

	private static final Object[][] EMPTY_RESULTS = {
			{ "getColumnPrivileges", "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE" },
			{ "getTablePrivileges", "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE" },
			{ "getBestRowIdentifier", "SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "PSEUDO_COLUMN" },
			{ "getVersionColumns", "SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "PSEUDO_COLUMN" },
			{ "getUDTs", "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "CLASS_NAME", "DATA_TYPE", "REMARKS", "BASE_TYPE" },
			{ "getSuperTypes", "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SUPERTYPE_CAT", "SUPERTYPE_SCHEM", "SUPERTYPE_NAME" },
			{ "getSuperTables", "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "SUPERTABLE_NAME" },
			{ "getAttributes", "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "ATTR_NAME", "DATA_TYPE", "ATTR_TYPE_NAME", "ATTR_SIZE", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "ATTR_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE" },
			{ "getClientInfoProperties", "NAME", "MAX_LEN", "DEFAULT_VALUE", "DESCRIPTION" },
			{ "getFunctions", "FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "REMARKS", "FUNCTION_TYPE", "SPECIFIC_NAME" },
			{ "getFunctionColumns", "FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME", "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME" },
			{ "getPseudoColumns", "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "COLUMN_SIZE", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "COLUMN_USAGE", "REMARKS", "CHAR_OCTET_LENGTH", "IS_NULLABLE" } };

	private static final Object[][] TYPES = { { "varchar", Types.VARCHAR }, { "int", Types.INTEGER }, { "bigint", Types.BIGINT },
			{ "double", Types.DOUBLE }, { "decimal", Types.DECIMAL }, { "bit", Types.BOOLEAN }, { "date", Types.DATE },
			{ "time", Types.TIME }, { "datetime", Types.TIMESTAMP }, { "varbinary", Types.VARBINARY } };

	private final SessionContext session;

	public EbayDatabaseMetaData(SessionContext session) {
		this.session = session;
	}

	/**
	 * The rows of a query on the system tables, by column label.
	 */
	private List<Map<String, Object>> query(String sql) throws SQLException {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Statement st = session.createStatement();
		try {
			ResultSet rs = st.executeQuery(sql);
			java.sql.ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					row.put(md.getColumnLabel(i).toLowerCase(), rs.getString(i));
				}
				rows.add(row);
			}
			rs.close();
		} finally {
			st.close();
		}
		return rows;
	}

	/**
	 * The conditions of a query on a system table: each column given matches its pattern (LIKE), or its value (=) when exact
	 * or when the pattern has no wildcards.
	 */
	private static String where(String[] columns, String[] patterns, boolean[] exact) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			if (patterns[i] == null || (!exact[i] && "%".equals(patterns[i]))) {
				continue;
			}
			StringBuilder name = new StringBuilder();
			boolean like = !exact[i] && ConfigUtil.hasWildcards(patterns[i], name);
			sb.append(sb.length() == 0 ? " WHERE " : " AND ");
			sb.append('[').append(columns[i]).append(']').append(like ? " LIKE " : " = ").append(literal(like || exact[i] ? patterns[i] : name.toString()));
		}
		return sb.toString();
	}

	static String literal(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	private static String text(Map<String, Object> row, String column) {
		Object v = row.get(column.toLowerCase());
		return v == null ? null : v.toString();
	}

	private static Integer number(Map<String, Object> row, String column) {
		String v = text(row, column);
		try {
			return v == null || v.length() == 0 ? null : Integer.valueOf(v.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static boolean flag(Map<String, Object> row, String column) {
		return ConfigUtil.toBoolean(text(row, column), false);
	}

	/**
	 * A result of the columns given (name and type, one after the other) and rows.
	 */
	private ResultSet result(Object[] columns, List<Vector> rows) throws SQLException {
		ColumnDescriptor[] descriptors = new ColumnDescriptor[columns.length / 2];
		for (int i = 0; i < descriptors.length; i++) {
			int type = (Integer) columns[2 * i + 1];
			descriptors[i] = new ColumnDescriptor((String) columns[2 * i], type, type == Types.VARCHAR ? 2000 : 10);
		}
		RecordCursor cursor = new RecordCursor(descriptors);
		for (Vector row : rows) {
			cursor.addRow(row);
		}
		return session.createClassFactory().createResultSet(cursor, session);
	}

	private ResultSet empty(String method) throws SQLException {
		for (Object[] e : EMPTY_RESULTS) {
			if (e[0].equals(method)) {
				Object[] columns = new Object[(e.length - 1) * 2];
				for (int i = 1; i < e.length; i++) {
					columns[2 * (i - 1)] = e[i];
					columns[2 * (i - 1) + 1] = Types.VARCHAR;
				}
				return result(columns, new ArrayList<Vector>());
			}
		}
		throw new GeneralSQLException(Messages.getMessage("Feature is not supported."));
	}

	private static Vector row(Object... values) {
		Vector v = new Vector();
		for (Object o : values) {
			v.add(o);
		}
		return v;
	}

	private String sqlInfo(String name) throws SQLException {
		List<Map<String, Object>> rows = query("SELECT * FROM sys_sqlinfo WHERE [NAME] = " + literal(name));
		return rows.isEmpty() ? null : text(rows.get(0), "VALUE");
	}

	@Override
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
			throws SQLException {
		String sql = "SELECT * FROM sys_tables" + where(new String[] { "CatalogName", "SchemaName", "TableName" },
				new String[] { catalog, schemaPattern, tableNamePattern }, new boolean[] { true, false, false });
		List<Vector> rows = new ArrayList<Vector>();
		for (Map<String, Object> r : query(sql)) {
			String type = text(r, "TableType");
			if (types != null && ConfigUtil.indexOf(types, type) < 0) {
				continue;
			}
			rows.add(row(text(r, "CatalogName"), text(r, "SchemaName"), text(r, "TableName"), type, text(r, "Description"),
					null, null, null, null, null));
		}
		return result(new Object[] { "TABLE_CAT", Types.VARCHAR, "TABLE_SCHEM", Types.VARCHAR, "TABLE_NAME", Types.VARCHAR,
				"TABLE_TYPE", Types.VARCHAR, "REMARKS", Types.VARCHAR, "TYPE_CAT", Types.VARCHAR, "TYPE_SCHEM", Types.VARCHAR,
				"TYPE_NAME", Types.VARCHAR, "SELF_REFERENCING_COL_NAME", Types.VARCHAR, "REF_GENERATION", Types.VARCHAR }, rows);
	}

	@Override
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
			throws SQLException {
		String sql = "SELECT * FROM sys_tablecolumns" + where(new String[] { "CatalogName", "SchemaName", "TableName", "ColumnName" },
				new String[] { catalog, schemaPattern, tableNamePattern, columnNamePattern }, new boolean[] { true, false, false, false });
		List<Vector> rows = new ArrayList<Vector>();
		for (Map<String, Object> r : query(sql)) {
			Integer type = number(r, "DataType");
			boolean nullable = flag(r, "IsNullable");
			Integer precision = number(r, "NumericPrecision");
			Integer length = number(r, "Length");
			Integer size = type != null && SqlTypes.isNumeric(type) && precision != null ? precision : length;
			Integer ordinal = number(r, "Ordinal");
			rows.add(row(text(r, "CatalogName"), text(r, "SchemaName"), text(r, "TableName"), text(r, "ColumnName"), type,
					text(r, "DataTypeName"), size, null, number(r, "NumericScale"), 10,
					nullable ? columnNullable : columnNoNulls, text(r, "Description"), null, null, null,
					length, ordinal == null ? null : ordinal + 1, nullable ? "YES" : "NO", null, null, null, null,
					flag(r, "IsAutoIncrement") ? "YES" : "NO", flag(r, "IsGeneratedColumn") ? "YES" : "NO"));
		}
		return result(new Object[] { "TABLE_CAT", Types.VARCHAR, "TABLE_SCHEM", Types.VARCHAR, "TABLE_NAME", Types.VARCHAR,
				"COLUMN_NAME", Types.VARCHAR, "DATA_TYPE", Types.INTEGER, "TYPE_NAME", Types.VARCHAR, "COLUMN_SIZE", Types.INTEGER,
				"BUFFER_LENGTH", Types.INTEGER, "DECIMAL_DIGITS", Types.INTEGER, "NUM_PREC_RADIX", Types.INTEGER,
				"NULLABLE", Types.INTEGER, "REMARKS", Types.VARCHAR, "COLUMN_DEF", Types.VARCHAR, "SQL_DATA_TYPE", Types.INTEGER,
				"SQL_DATETIME_SUB", Types.INTEGER, "CHAR_OCTET_LENGTH", Types.INTEGER, "ORDINAL_POSITION", Types.INTEGER,
				"IS_NULLABLE", Types.VARCHAR, "SCOPE_CATALOG", Types.VARCHAR, "SCOPE_SCHEMA", Types.VARCHAR,
				"SCOPE_TABLE", Types.VARCHAR, "SOURCE_DATA_TYPE", Types.SMALLINT, "IS_AUTOINCREMENT", Types.VARCHAR,
				"IS_GENERATEDCOLUMN", Types.VARCHAR }, rows);
	}

	@Override
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		String sql = "SELECT * FROM sys_keycolumns" + where(new String[] { "CatalogName", "SchemaName", "TableName", "IsKey" },
				new String[] { catalog, schema, table, "true" }, new boolean[] { true, true, true, true });
		List<Vector> rows = new ArrayList<Vector>();
		int seq = 0;
		for (Map<String, Object> r : query(sql)) {
			rows.add(row(text(r, "CatalogName"), text(r, "SchemaName"), text(r, "TableName"), text(r, "ColumnName"), ++seq,
					text(r, "PrimaryKeyName")));
		}
		return result(new Object[] { "TABLE_CAT", Types.VARCHAR, "TABLE_SCHEM", Types.VARCHAR, "TABLE_NAME", Types.VARCHAR,
				"COLUMN_NAME", Types.VARCHAR, "KEY_SEQ", Types.SMALLINT, "PK_NAME", Types.VARCHAR }, rows);
	}

	private ResultSet keys(String type, String catalog, String schema, String table) throws SQLException {
		return keys(type, catalog, schema, table, null, null, null);
	}

	private ResultSet keys(String type, String catalog, String schema, String table, String parentCatalog,
			String parentSchema, String parentTable) throws SQLException {
		String sql = "SELECT * FROM sys_foreignkeys" + where(new String[] { "CatalogName", "SchemaName", "TableName", "ForeignKeyType",
				"ReferencedCatalogName", "ReferencedSchemaName", "ReferencedTableName" },
				new String[] { catalog, schema, table, type, parentCatalog, parentSchema, parentTable },
				new boolean[] { true, true, true, true, true, true, true });
		List<Vector> rows = new ArrayList<Vector>();
		int seq = 0;
		String lastKey = null;
		for (Map<String, Object> r : query(sql)) {
			String keyName = text(r, "ForeignKeyName");
			seq = keyName != null && keyName.equals(lastKey) ? seq + 1 : 1;
			lastKey = keyName;
			rows.add(row(text(r, "ReferencedCatalogName"), text(r, "ReferencedSchemaName"), text(r, "ReferencedTableName"),
					text(r, "ReferencedColumnName"), text(r, "CatalogName"), text(r, "SchemaName"), text(r, "TableName"),
					text(r, "ColumnName"), seq, importedKeyNoAction, importedKeyNoAction, text(r, "ForeignKeyName"),
					text(r, "PrimaryKeyName"), importedKeyNotDeferrable));
		}
		return result(new Object[] { "PKTABLE_CAT", Types.VARCHAR, "PKTABLE_SCHEM", Types.VARCHAR, "PKTABLE_NAME", Types.VARCHAR,
				"PKCOLUMN_NAME", Types.VARCHAR, "FKTABLE_CAT", Types.VARCHAR, "FKTABLE_SCHEM", Types.VARCHAR,
				"FKTABLE_NAME", Types.VARCHAR, "FKCOLUMN_NAME", Types.VARCHAR, "KEY_SEQ", Types.SMALLINT,
				"UPDATE_RULE", Types.SMALLINT, "DELETE_RULE", Types.SMALLINT, "FK_NAME", Types.VARCHAR, "PK_NAME", Types.VARCHAR,
				"DEFERRABILITY", Types.SMALLINT }, rows);
	}

	@Override
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		return keys("FOREIGNKEY_TYPE_IMPORT", catalog, schema, table);
	}

	@Override
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		return keys("FOREIGNKEY_TYPE_EXPORT", catalog, schema, table);
	}

	@Override
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog,
			String foreignSchema, String foreignTable) throws SQLException {
		return keys("FOREIGNKEY_TYPE_IMPORT", foreignCatalog, foreignSchema, foreignTable, parentCatalog, parentSchema,
				parentTable);
	}

	@Override
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
			throws SQLException {
		String sql = "SELECT * FROM sys_indexes" + where(new String[] { "CatalogName", "SchemaName", "TableName" },
				new String[] { catalog, schema, table }, new boolean[] { true, true, true });
		List<Vector> rows = new ArrayList<Vector>();
		for (Map<String, Object> r : query(sql)) {
			boolean isUnique = flag(r, "IsUnique");
			if (unique && !isUnique) {
				continue;
			}
			rows.add(row(text(r, "CatalogName"), text(r, "SchemaName"), text(r, "TableName"), !isUnique, null,
					text(r, "IndexName"), number(r, "Type"), number(r, "Ordinal_Position"), text(r, "ColumnName"),
					text(r, "SortOrder"), null, null, null));
		}
		return result(new Object[] { "TABLE_CAT", Types.VARCHAR, "TABLE_SCHEM", Types.VARCHAR, "TABLE_NAME", Types.VARCHAR,
				"NON_UNIQUE", Types.BOOLEAN, "INDEX_QUALIFIER", Types.VARCHAR, "INDEX_NAME", Types.VARCHAR, "TYPE", Types.SMALLINT,
				"ORDINAL_POSITION", Types.SMALLINT, "COLUMN_NAME", Types.VARCHAR, "ASC_OR_DESC", Types.VARCHAR,
				"CARDINALITY", Types.BIGINT, "PAGES", Types.BIGINT, "FILTER_CONDITION", Types.VARCHAR }, rows);
	}

	@Override
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		String sql = "SELECT * FROM sys_procedures" + where(new String[] { "CatalogName", "SchemaName", "ProcedureName" },
				new String[] { catalog, schemaPattern, procedureNamePattern }, new boolean[] { true, false, false });
		List<Vector> rows = new ArrayList<Vector>();
		for (Map<String, Object> r : query(sql)) {
			rows.add(row(text(r, "CatalogName"), text(r, "SchemaName"), text(r, "ProcedureName"), null, null, null,
					text(r, "Description"), procedureResultUnknown, text(r, "ProcedureName")));
		}
		return result(new Object[] { "PROCEDURE_CAT", Types.VARCHAR, "PROCEDURE_SCHEM", Types.VARCHAR,
				"PROCEDURE_NAME", Types.VARCHAR, "RESERVED1", Types.VARCHAR, "RESERVED2", Types.VARCHAR, "RESERVED3", Types.VARCHAR,
				"REMARKS", Types.VARCHAR, "PROCEDURE_TYPE", Types.SMALLINT, "SPECIFIC_NAME", Types.VARCHAR }, rows);
	}

	@Override
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
			String columnNamePattern) throws SQLException {
		String sql = "SELECT * FROM sys_procedureparameters" + where(new String[] { "CatalogName", "SchemaName", "ProcedureName", "ColumnName" },
				new String[] { catalog, schemaPattern, procedureNamePattern, columnNamePattern }, new boolean[] { true, false, false, false });
		List<Vector> rows = new ArrayList<Vector>();
		for (Map<String, Object> r : query(sql)) {
			boolean nullable = flag(r, "IsNullable");
			rows.add(row(text(r, "CatalogName"), text(r, "SchemaName"), text(r, "ProcedureName"), text(r, "ColumnName"),
					number(r, "Direction"), number(r, "DataType"), text(r, "DataTypeName"), number(r, "NumericPrecision"),
					number(r, "Length"), number(r, "NumbericScale"), 10, nullable ? procedureNullable : procedureNoNulls,
					text(r, "Description"), null, null, null, number(r, "Length"), number(r, "Ordinal"),
					nullable ? "YES" : "NO", text(r, "ProcedureName")));
		}
		return result(new Object[] { "PROCEDURE_CAT", Types.VARCHAR, "PROCEDURE_SCHEM", Types.VARCHAR,
				"PROCEDURE_NAME", Types.VARCHAR, "COLUMN_NAME", Types.VARCHAR, "COLUMN_TYPE", Types.SMALLINT,
				"DATA_TYPE", Types.INTEGER, "TYPE_NAME", Types.VARCHAR, "PRECISION", Types.INTEGER, "LENGTH", Types.INTEGER,
				"SCALE", Types.SMALLINT, "RADIX", Types.SMALLINT, "NULLABLE", Types.SMALLINT, "REMARKS", Types.VARCHAR,
				"COLUMN_DEF", Types.VARCHAR, "SQL_DATA_TYPE", Types.INTEGER, "SQL_DATETIME_SUB", Types.INTEGER,
				"CHAR_OCTET_LENGTH", Types.INTEGER, "ORDINAL_POSITION", Types.INTEGER, "IS_NULLABLE", Types.VARCHAR,
				"SPECIFIC_NAME", Types.VARCHAR }, rows);
	}

	@Override
	public ResultSet getCatalogs() throws SQLException {
		List<Vector> rows = new ArrayList<Vector>();
		for (Map<String, Object> r : query("SELECT * FROM sys_catalogs")) {
			rows.add(row(text(r, "CatalogName")));
		}
		return result(new Object[] { "TABLE_CAT", Types.VARCHAR }, rows);
	}

	@Override
	public ResultSet getSchemas() throws SQLException {
		return getSchemas(null, null);
	}

	@Override
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		String sql = "SELECT * FROM sys_schemas" + where(new String[] { "CatalogName", "SchemaName" },
				new String[] { catalog, schemaPattern }, new boolean[] { true, false });
		List<Vector> rows = new ArrayList<Vector>();
		for (Map<String, Object> r : query(sql)) {
			rows.add(row(text(r, "SchemaName"), text(r, "CatalogName")));
		}
		return result(new Object[] { "TABLE_SCHEM", Types.VARCHAR, "TABLE_CATALOG", Types.VARCHAR }, rows);
	}

	@Override
	public ResultSet getTableTypes() throws SQLException {
		List<Vector> rows = new ArrayList<Vector>();
		rows.add(row("TABLE"));
		rows.add(row("VIEW"));
		return result(new Object[] { "TABLE_TYPE", Types.VARCHAR }, rows);
	}

	@Override
	public ResultSet getTypeInfo() throws SQLException {
		List<Vector> rows = new ArrayList<Vector>();
		for (Object[] t : TYPES) {
			int type = (Integer) t[1];
			boolean text = SqlTypes.isText(type) || SqlTypes.isDateTime(type);
			rows.add(row(t[0], type, type == Types.VARCHAR ? 2000 : 38, text ? "'" : null, text ? "'" : null, null,
					typeNullable, SqlTypes.isText(type), typeSearchable, !SqlTypes.isNumeric(type), false, false, t[0], 0,
					type == Types.DECIMAL ? 38 : 0, null, null, 10));
		}
		return result(new Object[] { "TYPE_NAME", Types.VARCHAR, "DATA_TYPE", Types.INTEGER, "PRECISION", Types.INTEGER,
				"LITERAL_PREFIX", Types.VARCHAR, "LITERAL_SUFFIX", Types.VARCHAR, "CREATE_PARAMS", Types.VARCHAR,
				"NULLABLE", Types.SMALLINT, "CASE_SENSITIVE", Types.BOOLEAN, "SEARCHABLE", Types.SMALLINT,
				"UNSIGNED_ATTRIBUTE", Types.BOOLEAN, "FIXED_PREC_SCALE", Types.BOOLEAN, "AUTO_INCREMENT", Types.BOOLEAN,
				"LOCAL_TYPE_NAME", Types.VARCHAR, "MINIMUM_SCALE", Types.SMALLINT, "MAXIMUM_SCALE", Types.SMALLINT,
				"SQL_DATA_TYPE", Types.INTEGER, "SQL_DATETIME_SUB", Types.INTEGER, "NUM_PREC_RADIX", Types.INTEGER }, rows);
	}

	@Override
	public String getURL() throws SQLException {
		return EbayDriverInfo.urlPrefix + session.connection.getConnectionString();
	}

	@Override
	public String getUserName() throws SQLException {
		return session.connection.getProperty("User");
	}

	@Override
	public String getDatabaseProductName() throws SQLException {
		return EbayDriverInfo.productName;
	}

	@Override
	public String getDatabaseProductVersion() throws SQLException {
		return EbayDriverInfo.getInfoValue("Version");
	}

	@Override
	public String getDriverName() throws SQLException {
		return EbayDriverInfo.getInfoValue("Product");
	}

	@Override
	public String getDriverVersion() throws SQLException {
		return EbayDriverInfo.getInfoValue("Version");
	}

	@Override
	public int getDriverMajorVersion() {
		return versionPart(0);
	}

	@Override
	public int getDriverMinorVersion() {
		return versionPart(1);
	}

	@Override
	public int getDatabaseMajorVersion() throws SQLException {
		return versionPart(0);
	}

	@Override
	public int getDatabaseMinorVersion() throws SQLException {
		return versionPart(1);
	}

	static int versionPart(int index) {
		String[] parts = EbayDriverInfo.getInfoValue("Version").split("\\.");
		return index < parts.length ? Integer.parseInt(parts[index]) : 0;
	}

	@Override
	public int getJDBCMajorVersion() throws SQLException {
		return 4;
	}

	@Override
	public int getJDBCMinorVersion() throws SQLException {
		return 2;
	}

	@Override
	public String getIdentifierQuoteString() throws SQLException {
		return "\"";
	}

	@Override
	public String getSQLKeywords() throws SQLException {
		return EbayDriverInfo.getKeywords();
	}

	@Override
	public String getNumericFunctions() throws SQLException {
		return sqlInfo("NUMERIC_FUNCTIONS");
	}

	@Override
	public String getStringFunctions() throws SQLException {
		return sqlInfo("STRING_FUNCTIONS");
	}

	@Override
	public String getSystemFunctions() throws SQLException {
		return "";
	}

	@Override
	public String getTimeDateFunctions() throws SQLException {
		return sqlInfo("TIMEDATE_FUNCTIONS");
	}

	@Override
	public String getSearchStringEscape() throws SQLException {
		return "\\";
	}

	@Override
	public String getExtraNameCharacters() throws SQLException {
		return "";
	}

	@Override
	public String getSchemaTerm() throws SQLException {
		return "schema";
	}

	@Override
	public String getProcedureTerm() throws SQLException {
		return "procedure";
	}

	@Override
	public String getCatalogTerm() throws SQLException {
		return "catalog";
	}

	@Override
	public String getCatalogSeparator() throws SQLException {
		return ".";
	}

	@Override
	public Connection getConnection() throws SQLException {
		return session;
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		return session.isReadOnly();
	}

	@Override
	public int getSQLStateType() throws SQLException {
		return sqlStateSQL;
	}

	@Override
	public int getDefaultTransactionIsolation() throws SQLException {
		return Connection.TRANSACTION_NONE;
	}

	@Override
	public boolean supportsTransactions() throws SQLException {
		return session.connection.getNamedFlag(DriverOption.SupportTransaction, false);
	}

	@Override
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
		return level == Connection.TRANSACTION_NONE;
	}

	@Override
	public boolean supportsResultSetType(int type) throws SQLException {
		return type == ResultSet.TYPE_FORWARD_ONLY;
	}

	@Override
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
	}

	@Override
	public int getResultSetHoldability() throws SQLException {
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	@Override
	public boolean supportsResultSetHoldability(int holdability) throws SQLException {
		return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	@Override
	public RowIdLifetime getRowIdLifetime() throws SQLException {
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException(Messages.getMessage("Feature is not supported."));
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	@Override
	public boolean allProceduresAreCallable() throws SQLException {
		return true;
	}

	@Override
	public boolean allTablesAreSelectable() throws SQLException {
		return true;
	}

	@Override
	public boolean nullsAreSortedHigh() throws SQLException {
		return false;
	}

	@Override
	public boolean nullsAreSortedLow() throws SQLException {
		return true;
	}

	@Override
	public boolean nullsAreSortedAtStart() throws SQLException {
		return false;
	}

	@Override
	public boolean nullsAreSortedAtEnd() throws SQLException {
		return false;
	}

	@Override
	public boolean usesLocalFiles() throws SQLException {
		return false;
	}

	@Override
	public boolean usesLocalFilePerTable() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		return false;
	}

	@Override
	public boolean storesUpperCaseIdentifiers() throws SQLException {
		return false;
	}

	@Override
	public boolean storesLowerCaseIdentifiers() throws SQLException {
		return false;
	}

	@Override
	public boolean storesMixedCaseIdentifiers() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		return true;
	}

	@Override
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	@Override
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	@Override
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsColumnAliasing() throws SQLException {
		return true;
	}

	@Override
	public boolean nullPlusNonNullIsNull() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsConvert() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsConvert(int a0, int a1) throws SQLException {
		return false;
	}

	@Override
	public boolean supportsTableCorrelationNames() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsExpressionsInOrderBy() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsOrderByUnrelated() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsGroupBy() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsGroupByUnrelated() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsGroupByBeyondSelect() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsLikeEscapeClause() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsMultipleResultSets() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsMultipleTransactions() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsNonNullableColumns() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsMinimumSQLGrammar() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsCoreSQLGrammar() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsExtendedSQLGrammar() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsANSI92FullSQL() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsIntegrityEnhancementFacility() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsOuterJoins() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsFullOuterJoins() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsLimitedOuterJoins() throws SQLException {
		return true;
	}

	@Override
	public boolean isCatalogAtStart() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsSchemasInDataManipulation() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsPositionedDelete() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsPositionedUpdate() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsSelectForUpdate() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsStoredProcedures() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsSubqueriesInComparisons() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsSubqueriesInExists() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsSubqueriesInIns() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsCorrelatedSubqueries() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsUnion() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsUnionAll() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		return false;
	}

	@Override
	public int getMaxBinaryLiteralLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxCharLiteralLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxColumnNameLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxColumnsInGroupBy() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxColumnsInIndex() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxColumnsInOrderBy() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxColumnsInSelect() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxColumnsInTable() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxConnections() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxCursorNameLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxIndexLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxSchemaNameLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxProcedureNameLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxCatalogNameLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxRowSize() throws SQLException {
		return 0;
	}

	@Override
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		return false;
	}

	@Override
	public int getMaxStatementLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxStatements() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxTableNameLength() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxTablesInSelect() throws SQLException {
		return 0;
	}

	@Override
	public int getMaxUserNameLength() throws SQLException {
		return 0;
	}

	@Override
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
		return false;
	}

	@Override
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		return false;
	}

	@Override
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		return true;
	}

	@Override
	public ResultSet getColumnPrivileges(String a0, String a1, String a2, String a3) throws SQLException {
		return empty("getColumnPrivileges");
	}

	@Override
	public ResultSet getTablePrivileges(String a0, String a1, String a2) throws SQLException {
		return empty("getTablePrivileges");
	}

	@Override
	public ResultSet getBestRowIdentifier(String a0, String a1, String a2, int a3, boolean a4) throws SQLException {
		return empty("getBestRowIdentifier");
	}

	@Override
	public ResultSet getVersionColumns(String a0, String a1, String a2) throws SQLException {
		return empty("getVersionColumns");
	}

	@Override
	public boolean ownUpdatesAreVisible(int a0) throws SQLException {
		return false;
	}

	@Override
	public boolean ownDeletesAreVisible(int a0) throws SQLException {
		return false;
	}

	@Override
	public boolean ownInsertsAreVisible(int a0) throws SQLException {
		return false;
	}

	@Override
	public boolean othersUpdatesAreVisible(int a0) throws SQLException {
		return false;
	}

	@Override
	public boolean othersDeletesAreVisible(int a0) throws SQLException {
		return false;
	}

	@Override
	public boolean othersInsertsAreVisible(int a0) throws SQLException {
		return false;
	}

	@Override
	public boolean updatesAreDetected(int a0) throws SQLException {
		return false;
	}

	@Override
	public boolean deletesAreDetected(int a0) throws SQLException {
		return false;
	}

	@Override
	public boolean insertsAreDetected(int a0) throws SQLException {
		return false;
	}

	@Override
	public boolean supportsBatchUpdates() throws SQLException {
		return true;
	}

	@Override
	public ResultSet getUDTs(String a0, String a1, String a2, int[] a3) throws SQLException {
		return empty("getUDTs");
	}

	@Override
	public boolean supportsSavepoints() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsNamedParameters() throws SQLException {
		return true;
	}

	@Override
	public boolean supportsMultipleOpenResults() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsGetGeneratedKeys() throws SQLException {
		return true;
	}

	@Override
	public ResultSet getSuperTypes(String a0, String a1, String a2) throws SQLException {
		return empty("getSuperTypes");
	}

	@Override
	public ResultSet getSuperTables(String a0, String a1, String a2) throws SQLException {
		return empty("getSuperTables");
	}

	@Override
	public ResultSet getAttributes(String a0, String a1, String a2, String a3) throws SQLException {
		return empty("getAttributes");
	}

	@Override
	public boolean locatorsUpdateCopy() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsStatementPooling() throws SQLException {
		return false;
	}

	@Override
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		return true;
	}

	@Override
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		return false;
	}

	@Override
	public ResultSet getClientInfoProperties() throws SQLException {
		return empty("getClientInfoProperties");
	}

	@Override
	public ResultSet getFunctions(String a0, String a1, String a2) throws SQLException {
		return empty("getFunctions");
	}

	@Override
	public ResultSet getFunctionColumns(String a0, String a1, String a2, String a3) throws SQLException {
		return empty("getFunctionColumns");
	}

	@Override
	public ResultSet getPseudoColumns(String a0, String a1, String a2, String a3) throws SQLException {
		return empty("getPseudoColumns");
	}

	@Override
	public boolean generatedKeyAlwaysReturned() throws SQLException {
		return false;
	}
}
