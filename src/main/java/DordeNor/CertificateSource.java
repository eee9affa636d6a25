package DordeNor;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Vector;

/**
 * A certificate store: loaded from store data, listing its certificates to a sink, and storing new entries
 * where the store type allows it.
 */
interface CertificateSource
{
	void load(int storeType, byte[] storeData, String password);

	void saveEntries(CertificateSink sink) throws Exception;

	void setKeyEntry(String alias, Certificate certificate, PrivateKey privateKey, String password, Certificate[] certificateChain);

	void setEntry(String alias, int privateKeyType, int keySize, int securityLevel, Certificate2 x509Certificate,
		CertificateInfo certInfo, Vector certChain, String password, int certificateEntryPurpose, String certificateEntryName, String callerId);

	/**
	 * Creates a certificate for the subject with a new key pair of the public key algorithm (RSA, DSA, EC,
	 * Ed25519) and length, valid for the days from the offset (days from now), signed with the signature
	 * hash by the issuer's key, or by its own key when no issuer key is given; then adds it with its key
	 * and the issuer's chain to the store.
	 */
	void createCertificate(String subject, int serialNumber, int validityOffset, int validityDays, PrivateKey issuerKey,
		byte[] issuerCertificate, Vector issuerChain, String keyPassword, int keyLength, String signatureAlgorithm,
		String publicKeyAlgorithm);

	void close();
}
