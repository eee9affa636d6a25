package DordeNor;

/**
 * The rows a statement returns: a cursor over rows described by column descriptors,
 * or the count of rows an update affected.
 */
public interface RecordSource {

	/**
	 * Moves to the next row; false after the last one.
	 */
	boolean next() throws Exception;

	boolean previous() throws Exception;

	/**
	 * Moves to the row at the given zero-based position (-1: before the first row).
	 */
	boolean absolute(int row) throws Exception;

	void close() throws Exception;

	ColumnDescriptor[] getColumns() throws Exception;

	int getColumnCount();

	/**
	 * The value of a column of the current row, as the source holds it.
	 */
	Object getValue(int column) throws Exception;

	/**
	 * The value of a column of the current row, converted to a java.sql.Types type.
	 */
	Object getValue(int column, int sqlType) throws Exception;

	/**
	 * The zero-based position of the current row.
	 */
	int getRow() throws Exception;

	int getRowCount() throws Exception;

	/**
	 * The number of rows an INSERT, UPDATE or DELETE affected; -1 for a query.
	 */
	int getUpdateCount() throws Exception;

	void setListener(RecordListener listener);

	/**
	 * The number of rows the source holds or an update affected, for logs.
	 */
	default int getAffectedRows() throws Exception {
		int updated = getUpdateCount();
		return updated >= 0 ? updated : getRowCount();
	}
}
