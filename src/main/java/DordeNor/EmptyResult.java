/*
 * A result with no rows or columns that reports an update count, optionally carrying the rows an
 * insert-from-query produced. Moving to a row always fails.
 */
package DordeNor;

import java.util.List;

public class EmptyResult extends ResultBase {
	private int rowCount;
	private List<ConfigSource> rows;
	
	public EmptyResult(int rowCount) {
		this(null, rowCount);
	}

	public EmptyResult(List<ConfigSource> rows, int rowCount) {
		this.rows = rows;
		this.rowCount = rowCount;
	}

	EmptyResult(EmptyResult other) {
		this(other.rows, other.rowCount);
	}
	
	@Override
	public void setListener(RecordListener listener) {
	}

	@Override
	public boolean next() throws Exception {
		return false;
	}

	@Override
	public boolean previous() throws Exception {
		return false;
	}

	@Override
	public boolean absolute(int position) throws Exception {
		return false;
	}

	@Override
	public void close() throws Exception {
		// A count of -1 marks the result as closed.
		rowCount = -1;
		super.close();
	}

	@Override
	public int getColumnCount() {
		return 0;
	}

	@Override
	public int getRowCount() throws Exception {
		return rowCount;
	}

	@Override
	public ResultBase copy() throws Exception {
		// The copy gets the row count but not the rows list, which stays null in it.
		EmptyResult emptyResult = new EmptyResult(rowCount);
		copyTo(emptyResult);

		return emptyResult;
	}

	List<ConfigSource> getRows() {
		return rows;
	}

}
