package DordeNor;

/**
 * A {@link CodedException} raised by the certificate, ASN.1 and stream components.
 */
public class CertStoreException extends CodedException
{
	public CertStoreException(int code, String message)
	{
		super(code, message);
	}

	public CertStoreException(String message)
	{
		super(message);
	}

	public CertStoreException(Throwable cause)
	{
		super(cause);
	}

	public CertStoreException(Throwable cause, int code, String message)
	{
		super(cause, code, message);
	}
}
