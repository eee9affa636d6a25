package DordeNor;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 * A certificate, with its private key and chain when its store holds them, selected by subject from a
 * certificate store. Store types: PFXFILE 2, PFXBLOB 3, JKSFILE 4, JKSBLOB 5, PEMKEY_FILE 6, PEMKEY_BLOB 7,
 * PUBLIC_KEY_FILE 8, PUBLIC_KEY_BLOB 9, SSHPUBLIC_KEY_BLOB 10, P7BFILE 11, P7BBLOB 12, SSHPUBLIC_KEY_FILE 13, PPKFILE 14,
 * PPKBLOB 15, XMLFILE 16, XMLBLOB 17, JWKFILE 18, JWKBLOB 19; the file types take a file name as the store.
 * The subject is "*" for the first certificate with a private key (or the first), part of a subject, or
 * the whole subject.
 */
public class Certificate2
{
	private int storeType = 0;
	private byte[] store = CodecUtil.EMPTY_BYTES;
	private String storePassword = "";
	private String subject = "";
	private byte[] encoded = CodecUtil.EMPTY_BYTES;
	private PrivateKey privateKey = null;
	private Certificate[] chain = null;
	private CertificateInfo info = null;

	public Certificate2()
	{
	}

	/**
	 * A certificate from its encoding, DER, base64 or PEM.
	 */
	public Certificate2(byte[] encoded)
	{
		this.storeType = 9;
		this.store = CodecUtil.copy(encoded);
		this.subject = "*";
		this.encoded = CodecUtil.copy(encoded);
	}

	public Certificate2(int storeType, String store, String password, String subject)
	{
		this(storeType, CodecUtil.getBytes(store), password, subject);
	}

	public Certificate2(int storeType, byte[] store, String password, String subject)
	{
		this.storeType = storeType;
		this.store = store == null ? CodecUtil.EMPTY_BYTES : CodecUtil.copy(store);
		this.storePassword = password == null ? "" : password;
		this.subject = CodecUtil.isNullOrEmpty(subject) ? "*" : subject;
		if (storeType == 9)
		{
			this.encoded = CodecUtil.copy(this.store);
		}
		load();
	}

	/**
	 * The store class of a store type.
	 */
	static CertificateStore openStore(int storeType)
	{
		switch (storeType)
		{
			case 2:
			case 3:
				return new Pkcs12KeyStore();
			case 11:
			case 12:
				return new Pkcs7CertificateReader();
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
				return new CertificateStore();
			default:
				throw new CertStoreException(271, "Cannot open certificate store: store type " + storeType + " is not supported.");
		}
	}

	private void load()
	{
		if (storeType == 4 || storeType == 5)
		{
			loadJavaKeyStore();
			return;
		}
		CertificateStore certificates = openStore(storeType);
		certificates.load(storeType, store, storePassword);
		String selected = subject;
		CertificateEntry keyEntry = null;
		for (int i = 0; i < certificates.entries.size() && subject.equals("*"); i++)
		{
			CertificateEntry entry = (CertificateEntry)certificates.entries.get(i);
			boolean withKey = entry.keyId.length() > 0 ? certificates.hasPrivateKey(entry.keyId)
				: certificates.key != null && certificates.key.getPublicKey() != null
					&& certificates.key.getPublicKey().equals(certificates.toPublicKey(entry.certificate));
			if (withKey)
			{
				keyEntry = entry;
				selected = CertificateStore.getSubject(entry.certificate);
				break;
			}
		}
		info = certificates.findEntry(selected, null);
		encoded = info.getEncoded();
		for (int i = 0; i < certificates.entries.size() && keyEntry == null; i++)
		{
			CertificateEntry entry = (CertificateEntry)certificates.entries.get(i);
			if (CodecUtil.bytesEqual(entry.certificate.encode(), encoded))
			{
				keyEntry = entry;
			}
		}
		String keyId = keyEntry == null ? "" : keyEntry.keyId;
		if (certificates.hasPrivateKey(keyId))
		{
			privateKey = certificates.getPrivateKey(keyId, storePassword);
		}
		if (keyEntry != null)
		{
			chain = certificates.getX509Chain(keyEntry.alias);
		}
		certificates.close();
	}

	private void loadJavaKeyStore()
	{
		try
		{
			KeyStore keyStore = KeyStore.getInstance("JKS");
			InputStream input = storeType == 4 ? (InputStream)new FileInputStream(CodecUtil.toText(store)) : new ByteArrayInputStream(store);
			try
			{
				keyStore.load(input, storePassword.toCharArray());
			}
			finally
			{
				input.close();
			}
			String found = null;
			for (Enumeration aliases = keyStore.aliases(); aliases.hasMoreElements() && found == null;)
			{
				String alias = (String)aliases.nextElement();
				Certificate certificate = keyStore.getCertificate(alias);
				String name = certificate instanceof X509Certificate ? ((X509Certificate)certificate).getSubjectX500Principal().getName() : "";
				if (subject.equals("*") ? keyStore.isKeyEntry(alias) : (alias.equalsIgnoreCase(subject) || name.toLowerCase().indexOf(subject.toLowerCase()) >= 0))
				{
					found = alias;
				}
			}
			if (found == null)
			{
				throw new CertStoreException(272, "Cannot find specified certificate.");
			}
			encoded = keyStore.getCertificate(found).getEncoded();
			chain = keyStore.getCertificateChain(found);
			if (keyStore.isKeyEntry(found))
			{
				privateKey = (PrivateKey)keyStore.getKey(found, storePassword.toCharArray());
			}
		}
		catch (CertStoreException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new CertStoreException(ex, 271, "Cannot open certificate store: " + ex.getMessage());
		}
	}

	/**
	 * The certificate as given or as read from its store (DER, or PEM when given so).
	 */
	public byte[] getEncoded()
	{
		return CodecUtil.copy(encoded);
	}

	public X509Certificate getX509Certificate()
	{
		return CertificateCodec.toX509Certificate(encoded);
	}

	public String getSubject()
	{
		return info != null ? info.getSubject() : getX509Certificate().getSubjectX500Principal().getName();
	}

	public int getStoreType()
	{
		return storeType;
	}

	public String getStorePassword()
	{
		return storePassword;
	}

	/**
	 * The private key of the certificate, null when the store has none.
	 */
	public PrivateKey getPrivateKey()
	{
		return privateKey;
	}

	/**
	 * The certificate followed by its issuers in the store.
	 */
	public Certificate[] getCertificateChain()
	{
		if (chain != null && chain.length > 0)
		{
			return chain;
		}
		return info != null && info.getSubject().length() == 0 ? new Certificate[0] : new Certificate[] { getX509Certificate() };
	}

	/**
	 * Key managers that present the certificate and its chain with the private key, for TLS.
	 */
	public KeyManager[] getKeyManagers() throws Exception
	{
		if (privateKey == null)
		{
			throw new CertStoreException(289, "The certificate has no private key.");
		}
		char[] secret = new char[0];
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(null, null);
		keyStore.setKeyEntry("certificate", CertificateCodec.jdkPrivateKey(privateKey), secret, getCertificateChain());
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keyStore, secret);
		return factory.getKeyManagers();
	}
}
