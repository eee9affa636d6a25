package DordeNor;

/**
 * A catalog the server defines itself, such as INFORMATION_SCHEMA (the default) and mysql.
 */
class Catalog
	extends Schema
{
	public Catalog()
	{
		this( "INFORMATION_SCHEMA" );
	}

	public Catalog( final String name )
	{
		super( name, null );
	}
}
