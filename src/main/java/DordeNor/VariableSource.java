package DordeNor;

/**
 * The values of variables or functions, as the one row of a result.
 */
final class VariableSource
	extends ConfigSource
{
	public VariableSource()
	{
		super( "variables" );
	}
}
