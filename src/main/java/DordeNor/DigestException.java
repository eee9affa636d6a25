package DordeNor;

/**
 * A hash or key wrap operation was given data it cannot take.
 */
public class DigestException extends CryptoException2
{
	public DigestException(String message)
	{
		super(message);
	}
}
