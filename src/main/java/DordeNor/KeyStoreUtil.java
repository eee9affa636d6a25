package DordeNor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Vector;

/**
 * Helpers of the PKCS#12 store: its file, its PBES2 decryption ({@link CertificateCodec}) and new stores.
 */
class KeyStoreUtil extends CertificateCodec
{
	/**
	 * The content of the store file; empty when the file is empty.
	 */
	static byte[] readFile(String fileName)
	{
		File file = new File(fileName);
		if (!file.isFile())
		{
			throw new CryptoException2(271, "Cannot open certificate store: the file " + fileName + " was not found.");
		}
		try
		{
			return Files.readAllBytes(file.toPath());
		}
		catch (java.io.IOException ex)
		{
			throw new CryptoException2(ex, 271, "Cannot open certificate store: " + ex.getMessage());
		}
	}

	/**
	 * A PKCS#12 store that holds the certificate, with its private key and chain, under the alias, protected
	 * by the password.
	 */
	static byte[] createPkcs12(String alias, int privateKeyType, String password, int keySize, int securityLevel,
		Certificate2 certificate, CertificateInfo certInfo, Vector chain, int purpose, String name, String callerId) throws Exception
	{
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		Vector certificates = new Vector();
		certificates.add(toX509Certificate(certificate.getEncoded()));
		for (int i = 0; chain != null && i < chain.size(); i++)
		{
			Object link = chain.get(i);
			certificates.add(link instanceof Certificate2 ? toX509Certificate(((Certificate2)link).getEncoded()) : link);
		}
		String entry = CodecUtil.isNullOrEmpty(alias) ? (CodecUtil.isNullOrEmpty(name) ? "1" : name) : alias;
		char[] secret = password == null ? new char[0] : password.toCharArray();
		if (certificate.getPrivateKey() != null)
		{
			store.setKeyEntry(entry, jdkPrivateKey(certificate.getPrivateKey()), secret,
				(Certificate[])certificates.toArray(new Certificate[certificates.size()]));
		}
		else
		{
			store.setCertificateEntry(entry, (Certificate)certificates.get(0));
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		store.store(output, secret);
		return output.toByteArray();
	}
}
