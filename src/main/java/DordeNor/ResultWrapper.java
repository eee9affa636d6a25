package DordeNor;

/**
 * The columns of a table of the server's catalogs as a table handler gets them: copies, numbered in order,
 * so that a handler's result does not change the layout.
 */
final class ResultWrapper
{
	private ResultWrapper()
	{
	}

	public static ColumnDescriptor[] wrap( final ColumnDescriptor[] layout )
	{
		ColumnDescriptor[] columns = new ColumnDescriptor[layout.length];
		for (int i = 0; i < layout.length; i++)
		{
			columns[i] = ColumnDescriptor.of( i, layout[i].getTableName(), layout[i].getTableAlias(), layout[i].getName(),
				layout[i].getAlias(), layout[i] );
		}
		return columns;
	}
}
