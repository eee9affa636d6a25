/*
 * Constraint action fixed to DROP_COLUMN, passing the base flags false and true plus the caller's
 * dropJustColumn.
 */
package DordeNor;

/**
 * Command body that drops columns.
 */
public final class DropColumnAction
	extends ConstraintAction
{
	public DropColumnAction(
		CloneableList<ColumnDef> columns,
		boolean dropJustColumn)
	{
		super(ActionType.DROP_COLUMN, columns, false, true, dropJustColumn);
	}
}
