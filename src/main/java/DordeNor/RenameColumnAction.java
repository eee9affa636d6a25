package DordeNor;

/**
 * RENAME COLUMN old TO new.
 */
public class RenameColumnAction extends ConstraintAction {
	private final Column oldName;
	private final Column newName;

	public RenameColumnAction(Column oldName, Column newName) {
		super(ActionType.RENAME_COLUMN, new CloneableList<ColumnDef>(), false, true, false);
		this.oldName = oldName;
		this.newName = newName;
	}

	public Column getOldName() {
		return oldName;
	}

	public Column getNewName() {
		return newName;
	}

	@Override
	public Object clone() {
		return new RenameColumnAction((Column) oldName.clone(), (Column) newName.clone());
	}
}
