package DordeNor;

/**
 * Finds columns by name and does the table work of the bulk writers on a session: create, empty, drop a
 * table and merge the rows of a temp table into another.
 */
class ColumnLookup {

	/**
	 * The position of the column of a name (or label), or -1.
	 */
	public static int indexOf(ColumnDescriptor[] columns, String name, boolean caseSensitive) {
		if (columns == null || name == null) {
			return -1;
		}
		for (int i = 0; i < columns.length; i++) {
			if (namesEqual(columns[i].getName(), name, caseSensitive)) {
				return i;
			}
		}
		for (int i = 0; i < columns.length; i++) {
			if (namesEqual(columns[i].getAlias(), name, caseSensitive)) {
				return i;
			}
		}
		return -1;
	}

	public static boolean namesEqual(String a, String b, boolean caseSensitive) {
		if (a == null || b == null) {
			return a == b;
		}
		return caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
	}

	/**
	 * Deletes all the rows of a table.
	 */
	public static void truncate(DatabaseSession session, SqlSource table) throws Exception {
		DeleteStatement delete = new DeleteStatement(null);
		delete.setTable(table);
		run(session, delete);
	}

	public static void dropTable(DataProvider session, SqlSource table) throws Exception {
		DropTableStatement drop = new DropTableStatement(null);
		drop.setTable(table);
		run(session, drop);
	}

	/**
	 * Creates a table with columns like those given, the key columns as its primary key.
	 */
	public static void createTable(DataProvider session, SqlSource table, ColumnDescriptor[] columns) throws Exception {
		CloneableList<ColumnDef> defs = new CloneableList<ColumnDef>();
		for (ColumnDescriptor c : columns) {
			ColumnDef def = ColumnDefConverter.convert(c);
			def.name = c.getName();
			defs.add(def);
		}
		CreateTableStatement create = new CreateTableStatement(null);
		create.setTable(table);
		create.setColumns2(defs);
		run(session, create);
	}

	/**
	 * Writes the rows of the temp table into the table: a row whose key is in the table replaces it, another is
	 * added.
	 */
	public static void mergeInto(DatabaseSession session, SqlSource table, ColumnDescriptor[] columns, SqlSource temp)
			throws Exception {
		String target = session.qualifiedName(table);
		String source = session.qualifiedName(temp);
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		StringBuilder sets = new StringBuilder();
		StringBuilder keys = new StringBuilder();
		StringBuilder updates = new StringBuilder();
		for (ColumnDescriptor c : columns) {
			String n = session.quote(c.getName());
			names.append(names.length() > 0 ? ", " : "").append(n);
			values.append(values.length() > 0 ? ", " : "").append("S.").append(n);
			if (c.isKey()) {
				keys.append(keys.length() > 0 ? " AND " : "").append("T.").append(n).append(" = S.").append(n);
			} else {
				sets.append(sets.length() > 0 ? ", " : "").append(n).append(" = S.").append(n);
				updates.append(updates.length() > 0 ? ", " : "").append(n).append(" = VALUES(").append(n).append(')');
			}
		}
		String dialect = session.getProviderInfo().dialect;
		String sql;
		if (keys.length() == 0) {
			sql = "INSERT INTO " + target + " (" + names + ") SELECT " + values + " FROM " + source + " S";
		} else if (dialect.equals(CryptoProviderFactory.MYSQL_NAME)) {
			sql = "INSERT INTO " + target + " (" + names + ") SELECT " + values + " FROM " + source + " S"
					+ (updates.length() > 0 ? " ON DUPLICATE KEY UPDATE " + updates : "");
		} else if (dialect.equals(CryptoProviderFactory.SQLITE_NAME)) {
			sql = "INSERT OR REPLACE INTO " + target + " (" + names + ") SELECT " + values + " FROM " + source + " S";
		} else {
			sql = "MERGE INTO " + target + " T USING " + source + " S ON (" + keys + ")"
					+ (sets.length() > 0 ? " WHEN MATCHED THEN UPDATE SET " + sets : "")
					+ " WHEN NOT MATCHED THEN INSERT (" + names + ") VALUES (" + values + ")";
		}
		session.runQuery(sql, null).close();
	}

	private static void run(DataProvider session, TableSource statement) throws Exception {
		session.execute(new ServiceRequest(new Statement2(statement), 1), new ParameterList(), 0).close();
	}
}
