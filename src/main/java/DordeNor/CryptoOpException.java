package DordeNor;

/**
 * An algorithm was given a key, an IV or a setting it does not accept.
 */
public class CryptoOpException extends CryptoException2
{
	public CryptoOpException(int code, String message)
	{
		super(code, message);
	}

	public CryptoOpException(String message)
	{
		super(message);
	}
}
