package DordeNor;

/**
 * A message could not be decrypted or its digest computed.
 */
public class HashException extends CodedException
{
	public HashException(int code, String message)
	{
		super(code, message);
	}
}
