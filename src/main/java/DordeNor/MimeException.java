package DordeNor;

/**
 * A MIME entity could not be read: its headers are malformed.
 */
public class MimeException extends CodedException
{
	public MimeException(int code, String message)
	{
		super(code, message);
	}
}
