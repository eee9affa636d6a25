package DordeNor;

import javax.net.ssl.SSLContext;

/**
 * The certificate a server offers to clients that ask for SSL: a certificate with its private key,
 * from a PKCS#12 (.pfx, store type 2) or PEM (store type 6) file, selected by subject.
 */
final class SslCertificate
	extends Certificate2
{
	public SslCertificate( final int storeType, final String store, final String password, final String subject )
	{
		super( storeType, store, password, subject );
	}

	/**
	 * The TLS context that presents the certificate and its private key.
	 */
	public SSLContext createContext() throws Exception
	{
		if (getPrivateKey() == null)
		{
			throw new ConfigException( "SslCertificate", Messages.format(
				"The certificate {0} has no private key, so the server cannot use it for SSL.", getSubject() ) );
		}
		SSLContext context = SSLContext.getInstance( "TLS" );
		context.init( getKeyManagers(), null, null );
		return context;
	}
}
