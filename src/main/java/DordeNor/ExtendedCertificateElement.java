package DordeNor;

/**
 * ExtendedCertificate (PKCS#6), as the [0] IMPLICIT alternative of ExtendedCertificateOrCertificate;
 * kept as its content octets.
 */
class ExtendedCertificateElement extends AsnElement
{
	public ExtendedCertificateElement()
	{
		tag = 0xa0;
	}
}
