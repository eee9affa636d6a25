package DordeNor;

/**
 * A row of a table the server makes itself: its values named as the columns.
 */
final class Row
	extends ConfigSource
{
	public Row()
	{
		super( "row" );
	}
}
