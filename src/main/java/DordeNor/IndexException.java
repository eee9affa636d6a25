package DordeNor;

/**
 * An index is out of the range of a list.
 */
public class IndexException extends CodedException
{
	public IndexException(int code, String message)
	{
		super(code, message);
	}
}
