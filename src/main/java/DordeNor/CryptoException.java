package DordeNor;

/**
 * A cryptographic operation failed: a wrong key or password, bad padding, or an unsupported algorithm.
 */
public class CryptoException extends Exception
{
	public CryptoException(String message)
	{
		super(message);
	}

	public CryptoException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
