package DordeNor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds rows from the values set since the last row was built.
 */
final class SimpleRowBuilder
	implements RowBuilder
{
	private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	@Override
	public RowBuilder set( final String column, final String value )
	{
		this.values.put( column, value );
		return this;
	}

	@Override
	public Row build()
	{
		Row row = new Row();
		for (Map.Entry<String, String> value : this.values.entrySet())
		{
			row.set( value.getKey(), value.getValue() );
		}
		this.values.clear();
		return row;
	}
}
