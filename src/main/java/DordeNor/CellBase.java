package DordeNor;

/**
 * A cell of a result row, bound to its column.
 */
class CellBase
{
	protected final Object column;

	public CellBase(Object column)
	{
		this.column = column;
	}
}
