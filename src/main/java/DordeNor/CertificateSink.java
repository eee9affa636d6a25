package DordeNor;

/**
 * Receives the certificates a store lists.
 */
interface CertificateSink
{
	/**
	 * @param pem the certificate in PEM
	 * @param hasKey whether the store holds the certificate's private key
	 */
	void add(byte[] pem, String subject, String issuer, String serialNumber, boolean hasKey) throws Exception;
}
