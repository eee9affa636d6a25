package DordeNor;

/**
 *	Rename Table statement implementation.
 *  
 *	Renames the given table.
 */
public final class RenameTableStatement extends ConstraintAction {

	/** The name of the table to rename. */
	private SqlSource tableName;

	/**
	 *	Creates and initialises a new instance of <code>RenameTableStatement</code>.
	 *
	 * @param name The <code>SqlSource</code> specifying the table to rename.
	 */
	public RenameTableStatement(SqlSource name) {
		// Both constructors start with an empty column-definition list and the same false flags;
		// only the way the table name is given differs.
		super(ActionType.RENAME_TABLE, new CloneableList<ColumnDef>(), false, false, false);
		tableName = name;
	}

	/**
	 *	Creates and initialises a new instance of <code>RenameTableStatement</code>.
	 *
	 * @param name The <code>String</code> specifying the name of the table to rename.
	 */
	public RenameTableStatement(String name) {
		super(ActionType.RENAME_TABLE, new CloneableList<ColumnDef>(), false, false, false);
		tableName = new SqlSource(name);
	}

	/**
	 *	Returns the table referenced by this statement.
	 *
	 * @return The <code>SqlSource</code> of the table.
	 */
	public SqlSource getTableName() {
		return tableName;
	}

	/**
	 *	Sets the table referenced by this statement.
	 *
	 * @param name The <code>SqlSource</code> of the table.
	 */
	public void setTableName(SqlSource name) {
		tableName = name;
	}
}
