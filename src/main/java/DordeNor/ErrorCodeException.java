package DordeNor;

/**
 * A {@link CodedException} raised with an error code and its description.
 */
public class ErrorCodeException extends CodedException
{
	public ErrorCodeException(int code, String message)
	{
		super(code, message);
	}
}
