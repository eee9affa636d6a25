package DordeNor;

/**
 * A required argument was not given.
 */
public class MissingArgumentException extends IllegalArgumentException
{
	public MissingArgumentException(String argument)
	{
		super("The argument " + argument + " cannot be null.");
	}
}
