package DordeNor;

/**
 * ADD [COLUMN] [IF NOT EXISTS] definitions.
 */
public class AddColumnAction extends ConstraintAction {

	public AddColumnAction(CloneableList<ColumnDef> columns, boolean ifNotExists, boolean columnKeyword) {
		super(ActionType.ADD_COLUMN, columns, ifNotExists, columnKeyword, false);
	}
}
