package DordeNor;

/**
 * The columns of a table as its key listing reports them: each column tells whether it belongs to the key.
 */
public class KeyTableMeta extends TableMeta {

	public KeyTableMeta() {
	}

	public KeyTableMeta(ColumnDescriptor[] columns) {
		super(columns);
	}

	/**
	 * Whether the column at index belongs to the key.
	 */
	public boolean isKeyAt(int index) throws ConfigException {
		return getColumn(index).isKey();
	}
}
