package DordeNor;

/**
 * How a column of a select list is read from the rows of a result: the description of the column, the name
 * of the item of the row that holds its value, or the function that computes it, or the constant it is.
 */
public class ResultColumn {

	/** The name of the item of the row that holds the value. */
	public String name;
	/** The item of the statement's bookmark row that holds the value, when the value is not in the rows. */
	public String sourceName;
	/** The name of the extension that reads the value, from the column's extension property. */
	public String extension;
	/** The function that computes the value from the row. */
	public FunctionEntry function;
	public boolean hasFunction;
	/** The constant the column is. */
	public SqlConstants qualifier;
	public boolean hasQualifier;
	private ColumnDescriptor meta;

	public ResultColumn(ColumnDescriptor meta) {
		this.meta = meta;
		this.name = meta == null ? null : meta.getColumnName();
	}

	public ColumnDescriptor getMeta() {
		return meta;
	}

	public void setMeta(ColumnDescriptor meta) {
		this.meta = meta;
	}
}
