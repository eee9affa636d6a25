package DordeNor;

/**
 * A named value a statement runs with: a variable of the session or an argument of a call. Its
 * direction tells whether a value goes in (2), a name only is bound (1), or neither (0).
 */
final class Variable
	extends Parameter
{
	private final int direction;

	public Variable( final String name, final int type, final int direction, final Object value )
	{
		super( name, type, value );
		this.direction = direction;
	}

	public Variable( final String name, final Object value )
	{
		super( name, value );
		this.direction = value == null ? 1 : 2;
	}

	public int getDirection()
	{
		return this.direction;
	}
}
