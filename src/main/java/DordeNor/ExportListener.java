package DordeNor;

/**
 * Receives the certificates a certificate manager lists.
 */
interface ExportListener
{
	/**
	 * A certificate of the store.
	 */
	void onCertificate(byte[] certificate, String subject, String issuer, String thumbprint, boolean hasPrivateKey);

	/**
	 * A certificate of a chain, with its key usage flags and key length.
	 */
	void onCertificateInfo(byte[] certificate, String subject, String issuer, String thumbprint, int usageFlags, int keyLength);
}
