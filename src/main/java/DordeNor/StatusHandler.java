package DordeNor;

/**
 * One layout (version) of the CDATA_SYNC_STATUS table: tells whether a table has its columns, and reads the
 * status rows of a table of that layout. Only the newest layout creates tables and writes rows.
 */
abstract class StatusHandler {

	/**
	 * Whether this layout is the newest one, with which a status table is created.
	 */
	public abstract boolean isCurrent();

	/**
	 * Whether the columns of a table are those of this layout.
	 */
	public abstract boolean matches(ColumnDescriptor[] columns);

	/**
	 * A handler of this layout for a table of a data source.
	 */
	public abstract StatusHandler create(EbayConnectionBase connection, DataProvider source, SqlSource table,
			CryptoProviderFactory dialect);

	/**
	 * The status row of a query for a source and a destination, or null when there is none.
	 */
	public abstract StatusRow load(TableSource query, String source, String destination) throws Exception;

	/**
	 * The value of a column of the newest layout, read or worked out from a row of this layout.
	 */
	public abstract Object getValue(String name, StatusRow row) throws Exception;

	public abstract void dropTable() throws Exception;

	public void createTable() throws Exception {
		throw new Exception("The 'CDATA_SYNC_STATUS' table of an older version cannot be created.");
	}

	public void insert(StatusRow row) throws Exception {
		throw new Exception("The 'CDATA_SYNC_STATUS' table is not the latest version.");
	}

	public void update(StatusRow row) throws Exception {
		throw new Exception("The 'CDATA_SYNC_STATUS' table is not the latest version.");
	}

	/**
	 * Whether a table has the columns of a layout, no more and no fewer, whatever their order and case.
	 */
	protected static boolean columnsMatch(ColumnDescriptor[] layout, ColumnDescriptor[] columns) {
		if (columns == null || columns.length != layout.length) {
			return false;
		}
		for (ColumnDescriptor c : layout) {
			if (ColumnLookup.indexOf(columns, c.getName(), false) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The names of the columns of a layout for a select list.
	 */
	protected static String columnList(ColumnDescriptor[] layout) {
		StringBuilder sb = new StringBuilder();
		for (ColumnDescriptor c : layout) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append('[').append(c.getName()).append(']');
		}
		return sb.toString();
	}

	/**
	 * The values of the first row a query gives, or null when it gives none.
	 */
	protected static Object[] fetchRow(DataProvider source, String sql, ParameterList params) throws Exception {
		RecordSource rs = source.execute(new ServiceRequest(Statement2.parse(sql), 1), params, 0);
		try {
			if (!rs.next()) {
				return null;
			}
			Object[] values = new Object[rs.getColumnCount()];
			for (int i = 0; i < values.length; i++) {
				values[i] = rs.getValue(i);
			}
			return values;
		} finally {
			rs.close();
		}
	}
}
