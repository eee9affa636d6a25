package DordeNor;

/**
 * A signature could not be verified: the message is not a signature, the signer's certificate is not
 * found, or the signature or a digest does not match.
 */
public class VerificationException extends CodedException
{
	public VerificationException(int code, String message)
	{
		super(code, message);
	}

	public VerificationException(Throwable cause, int code, String message)
	{
		super(cause, code, message);
	}
}
