package DordeNor;

/**
 * A key could not be derived or hashed.
 */
public class KdfException extends CryptoException
{
	public KdfException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
