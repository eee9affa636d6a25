package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows held in memory, read as a result.
 */
class RowBuffer implements RecordSource {

	private final ColumnDescriptor[] columns;
	private final List<Object[]> rows = new ArrayList<Object[]>();
	private int position = -1;

	public RowBuffer(ColumnDescriptor[] columns) {
		this.columns = columns;
	}

	public void addRow(Object[] values) {
		rows.add(values);
	}

	@Override
	public boolean next() {
		if (position + 1 < rows.size()) {
			position++;
			return true;
		}
		position = rows.size();
		return false;
	}

	@Override
	public boolean previous() {
		if (position > 0) {
			position--;
			return true;
		}
		position = -1;
		return false;
	}

	@Override
	public boolean absolute(int row) {
		if (row < -1 || row >= rows.size()) {
			return false;
		}
		position = row;
		return row > -1;
	}

	@Override
	public void close() {
		rows.clear();
		position = -1;
	}

	@Override
	public ColumnDescriptor[] getColumns() {
		return columns;
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public Object getValue(int column) {
		return rows.get(position)[column];
	}

	@Override
	public Object getValue(int column, int sqlType) throws Exception {
		return ValueFormatter.DEFAULT.convert(getValue(column), sqlType, columns[column].getScale());
	}

	@Override
	public int getRow() {
		return position;
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getUpdateCount() {
		return -1;
	}

	/**
	 * Rows held in memory are not fetched: there is nothing to report to a listener.
	 */
	@Override
	public void setListener(RecordListener listener) {
	}
}
