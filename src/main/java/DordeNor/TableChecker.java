package DordeNor;

/**
 * Tells whether a table exists in a data source.
 */
class TableChecker {

	/**
	 * Whether the source knows columns for the table.
	 */
	public static boolean exists(DataProvider source, SqlSource table) {
		try {
			ColumnDescriptor[] columns = source.fetchColumns(table.getCatalog(), table.getSchema(), table.getTableName());
			return columns != null && columns.length > 0;
		} catch (Exception e) {
			return false;
		}
	}
}
