package DordeNor;

/**
 * What a {@link Handler} works on: the object it works for, the columns it is given and the columns
 * it produces (null while it has produced none).
 */
class HandlerContext
{
	public final Object owner;
	public final ColumnDescriptor[] columns;
	public ColumnDescriptor[] result;

	public HandlerContext(Object owner, ColumnDescriptor[] columns)
	{
		this.owner = owner;
		this.columns = columns;
	}
}
