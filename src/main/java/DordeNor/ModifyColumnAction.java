package DordeNor;

/**
 * ALTER COLUMN definition: gives columns a new type.
 */
public class ModifyColumnAction extends ConstraintAction {

	public ModifyColumnAction(CloneableList<ColumnDef> columns) {
		super(ActionType.ALTER_COLUMN, columns, false, true, false);
	}
}
