package DordeNor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A key store of the runtime as a certificate store: JKS for store types 4 (file) and 5 (data), PKCS#12
 * for the others. A store file is written back after each change; a store given as data keeps the
 * changed data.
 */
class JksStoreWriter implements CertificateSource
{
	private KeyStore keyStore = null;
	private boolean file = false;
	private byte[] storeData = CodecUtil.EMPTY_BYTES;
	private String password = "";

	public void load(int storeType, byte[] storeData, String password)
	{
		this.file = storeType % 2 == 0;
		this.storeData = storeData == null ? CodecUtil.EMPTY_BYTES : CodecUtil.copy(storeData);
		this.password = password == null ? "" : password;
		try
		{
			keyStore = Pkcs12Crypto.createKeyStore(storeType, null);
			boolean exists = file ? Files.isRegularFile(Paths.get(CodecUtil.toText(this.storeData))) : this.storeData.length > 0;
			if (!exists)
			{
				keyStore.load(null, null);
				return;
			}
			InputStream input = file ? (InputStream)new FileInputStream(CodecUtil.toText(this.storeData)) : new ByteArrayInputStream(this.storeData);
			try
			{
				keyStore.load(input, this.password.toCharArray());
			}
			finally
			{
				input.close();
			}
		}
		catch (Exception ex)
		{
			throw new CertStoreException(ex, 271, "Cannot open certificate store: " + ex.getMessage());
		}
	}

	public void saveEntries(CertificateSink sink) throws Exception
	{
		for (Enumeration aliases = keyStore.aliases(); aliases.hasMoreElements();)
		{
			String alias = (String)aliases.nextElement();
			Certificate certificate = keyStore.getCertificate(alias);
			if (certificate instanceof X509Certificate)
			{
				X509Certificate x509 = (X509Certificate)certificate;
				sink.add(CodecUtil.toPem(x509.getEncoded(), "CERTIFICATE"), x509.getSubjectX500Principal().getName(),
					x509.getIssuerX500Principal().getName(), x509.getSerialNumber().toString(16), keyStore.isKeyEntry(alias));
			}
		}
	}

	public void setKeyEntry(String alias, Certificate certificate, PrivateKey privateKey, String password, Certificate[] certificateChain)
	{
		try
		{
			if (privateKey == null)
			{
				keyStore.setCertificateEntry(alias, certificate);
			}
			else
			{
				Certificate[] chain = certificateChain != null && certificateChain.length > 0 ? certificateChain : new Certificate[] { certificate };
				keyStore.setKeyEntry(alias, CertificateCodec.jdkPrivateKey(privateKey), (password == null ? this.password : password).toCharArray(), chain);
			}
			save();
		}
		catch (CodedException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new CertStoreException(ex, 291, "Cannot write certificate store: " + ex.getMessage());
		}
	}

	public void setEntry(String alias, int privateKeyType, int keySize, int securityLevel, Certificate2 x509Certificate,
		CertificateInfo certInfo, Vector certChain, String password, int certificateEntryPurpose, String certificateEntryName, String callerId)
	{
		Vector chain = new Vector();
		chain.add(x509Certificate.getX509Certificate());
		for (int i = 0; certChain != null && i < certChain.size(); i++)
		{
			Object link = certChain.get(i);
			chain.add(link instanceof Certificate2 ? ((Certificate2)link).getX509Certificate() : link);
		}
		String entry = CodecUtil.isNullOrEmpty(alias) ? x509Certificate.getId() : alias;
		setKeyEntry(entry, x509Certificate.getX509Certificate(), x509Certificate.getPrivateKey(),
			CodecUtil.isNullOrEmpty(password) ? this.password : password, (Certificate[])chain.toArray(new Certificate[chain.size()]));
	}

	public void createCertificate(String subject, int serialNumber, int validityOffset, int validityDays, PrivateKey issuerKey,
		byte[] issuerCertificate, Vector issuerChain, String keyPassword, int keyLength, String signatureAlgorithm,
		String publicKeyAlgorithm)
	{
		CertificateCodec.addNewCertificate(this, subject, serialNumber, validityOffset, validityDays, issuerKey, issuerCertificate,
			issuerChain, keyPassword, keyLength, signatureAlgorithm, publicKeyAlgorithm);
	}

	private void save() throws Exception
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		keyStore.store(output, password.toCharArray());
		if (file)
		{
			Files.write(Paths.get(CodecUtil.toText(storeData)), output.toByteArray());
		}
		else
		{
			storeData = output.toByteArray();
		}
	}

	public void close()
	{
		keyStore = null;
	}
}
