package DordeNor;

/**
 * Reads the rows of a table one after the other, their values as text.
 */
public interface RowReader {

	boolean next() throws Exception;

	/**
	 * The position of the column of a name, or -1.
	 */
	int getColumnIndex(String name) throws Exception;

	/**
	 * The text of a column of the current row, or null.
	 */
	String getString(int column) throws Exception;

	void close() throws Exception;
}
