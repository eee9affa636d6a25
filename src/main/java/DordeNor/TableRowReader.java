package DordeNor;

import java.util.List;

/**
 * Reads the rows of a memory table.
 */
public class TableRowReader implements RowReader {

	private final ColumnNameIndex table;
	private final List<ConfigSource> rows;
	private int position = -1;

	public TableRowReader(ColumnNameIndex table) {
		this.table = table;
		this.rows = table.getRows();
	}

	@Override
	public boolean next() {
		position++;
		return position < rows.size();
	}

	@Override
	public int getColumnIndex(String name) {
		return table.getColumnIndex(name);
	}

	/**
	 * The value of a column of the current row: from its position in a row of ordered values, else by name.
	 */
	@Override
	public String getString(int column) {
		if (column < 0) {
			return null;
		}
		ConfigSource row = rows.get(position);
		Object value = row.isIndexed() ? row.getValueAt(column) : row.getValue(table.getColumns()[column].getName());
		return value == null || value == SpecialValues.NULL_VALUE ? null : value.toString();
	}

	@Override
	public void close() {
		position = rows.size();
	}
}
