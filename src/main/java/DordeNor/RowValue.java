package DordeNor;

/**
 * A value of a row for a column of a table.
 */
public class RowValue {

	private final String name;
	private final Object value;
	private final ColumnDescriptor column;

	public RowValue(String name, Object value, ColumnDescriptor column) {
		this.name = name;
		this.value = value;
		this.column = column;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public ColumnDescriptor getColumn() {
		return column;
	}
}
