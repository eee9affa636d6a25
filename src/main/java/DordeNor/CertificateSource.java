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

	void close();
}
