package DordeNor;

/**
 * One change of an ALTER TABLE statement and the columns it changes.
 */
public class ConstraintAction implements Serializable2 {
	private final ActionType actionType;
	private CloneableList<ColumnDef> columns;
	private final boolean ifExists;
	private final boolean columnKeyword;
	private final boolean restrict;

	/**
	 * @param ifExists IF [NOT] EXISTS is written
	 * @param columnKeyword the word COLUMN is written (ADD COLUMN, DROP COLUMN)
	 * @param restrict only the column is dropped, not what depends on it
	 */
	public ConstraintAction(ActionType actionType, CloneableList<ColumnDef> columns, boolean ifExists,
		boolean columnKeyword, boolean restrict) {
		this.actionType = actionType;
		this.columns = columns == null ? new CloneableList<ColumnDef>() : columns;
		this.ifExists = ifExists;
		this.columnKeyword = columnKeyword;
		this.restrict = restrict;
	}

	public ActionType getActionType() {
		return actionType;
	}

	public CloneableList<ColumnDef> getColumns() {
		return columns;
	}

	public CloneableList<ColumnDef> getArguments() {
		return columns;
	}

	public void setArguments(CloneableList<ColumnDef> columns) {
		this.columns = columns;
	}

	public boolean isIfExists() {
		return ifExists;
	}

	public boolean hasColumnKeyword() {
		return columnKeyword;
	}

	public boolean isRestrict() {
		return restrict;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object clone() {
		return new ConstraintAction(actionType, (CloneableList<ColumnDef>) columns.clone(), ifExists, columnKeyword, restrict);
	}
}
