package DordeNor;

/**
 * Collects the values of a row column by column; build makes the row and starts the next.
 */
interface RowBuilder
{
	public RowBuilder set( String column, String value );

	public Row build();
}
