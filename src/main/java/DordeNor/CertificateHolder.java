package DordeNor;

/**
 * A certificate as the stores hold it: ExtendedCertificateOrCertificate, whose {@link #certificate}
 * is the X.509 certificate.
 */
class CertificateHolder extends ChoiceCertificate
{
}
