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
	private String alias = "";
	private boolean editable = false;
	private java.util.Hashtable fields = new java.util.Hashtable();
	private String friendlyName = "";
	private boolean generated = false;
	private String comment = "";
	private java.util.Hashtable properties = new java.util.Hashtable();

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

	/**
	 * A certificate from its encoding (DER, base64 or PEM) with its private key, as made by a store.
	 */
	public Certificate2(byte[] encoded, PrivateKey privateKey)
	{
		this(encoded);
		this.privateKey = privateKey;
		this.generated = true;
	}

	/**
	 * A certificate from a file that holds its encoding, DER, base64 or PEM.
	 */
	public Certificate2(String fileName)
	{
		this(CertificateCodec.decodeString(fileName));
	}

	/**
	 * The certificate of the subject in the store; the last argument names settings of the store that
	 * this class does not have, and is not read.
	 */
	public Certificate2(int storeType, String store, String password, String subject, String configuration)
	{
		this(storeType, store, password, subject);
	}

	public Certificate2(int storeType, byte[] store, String password, String subject, String configuration)
	{
		this(storeType, store, password, subject);
	}

	/**
	 * The certificate of the encoding (DER, base64 or PEM) in the store.
	 */
	public Certificate2(int storeType, String store, String password, byte[] encoded)
	{
		this(storeType, store, password, subjectOf(encoded));
	}

	public Certificate2(int storeType, byte[] store, String password, byte[] encoded)
	{
		this(storeType, store, password, subjectOf(encoded));
	}

	private static String subjectOf(byte[] encoded)
	{
		return CertificateCodec.toX509Certificate(CertificateCodec.toDer(encoded)).getSubjectX500Principal().getName();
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
		privateKey = null;
		chain = null;
		alias = "";
		if (certificates.hasPrivateKey(keyId))
		{
			privateKey = certificates.getPrivateKey(keyId, storePassword);
		}
		if (keyEntry != null)
		{
			chain = certificates.getX509Chain(keyEntry.alias);
			alias = keyEntry.alias;
			friendlyName = keyEntry.friendlyName;
			generated = keyEntry.generated;
		}
		comment = certificates.key != null && certificates.key.getName() != null ? certificates.key.getName() : "";
		if (certificates.getAttributes() != null)
		{
			properties = certificates.getAttributes();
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
			alias = found;
			chain = keyStore.getCertificateChain(found);
			privateKey = null;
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

	// The fields of the certificate as read from it, or as set while it is editable.

	private String field(String name, String value)
	{
		String set = (String)fields.get(name);
		return set != null ? set : value;
	}

	private void setField(String name, String value)
	{
		if (!editable)
		{
			throw new CertStoreException(202, "The certificate field " + name + " cannot be changed.");
		}
		fields.put(name, value == null ? "" : value);
	}

	private boolean hasCertificate()
	{
		return encoded.length > 0;
	}

	public boolean isEditable()
	{
		return editable;
	}

	/**
	 * Whether the fields of the certificate may be set, to describe one to create.
	 */
	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	/**
	 * The encoding in base64.
	 */
	public String getEncodedText()
	{
		return hasCertificate() ? CodecUtil.encodeBytes(CertificateCodec.toDer(encoded)) : "";
	}

	/**
	 * Replaces the certificate with the one of the encoding (DER, base64 or PEM), without a private key.
	 */
	public void setEncoded(byte[] value)
	{
		storeType = 9;
		store = value == null ? CodecUtil.EMPTY_BYTES : CodecUtil.copy(value);
		subject = "*";
		encoded = CodecUtil.copy(store);
		privateKey = null;
		chain = null;
		info = null;
		alias = "";
		fields.clear();
	}

	public String getEffectiveDate()
	{
		return field("EffectiveDate", hasCertificate() ? DateFormatter.format(getX509Certificate().getNotBefore(), "dd-MMM-yyyy HH:mm:ss") : "");
	}

	public String getExpirationDate()
	{
		return field("ExpirationDate", hasCertificate() ? DateFormatter.format(getX509Certificate().getNotAfter(), "dd-MMM-yyyy HH:mm:ss") : "");
	}

	/**
	 * The extended key usages, object identifiers separated by commas.
	 */
	public String getExtendedKeyUsage()
	{
		String usages = "";
		try
		{
			java.util.List list = hasCertificate() ? getX509Certificate().getExtendedKeyUsage() : null;
			usages = list == null ? "" : String.join(",", list);
		}
		catch (Exception ex)
		{
			throw new CertStoreException(ex, 280, "Cannot read the extended key usage: " + ex.getMessage());
		}
		return field("ExtendedKeyUsage", usages);
	}

	public void setExtendedKeyUsage(String value)
	{
		setField("ExtendedKeyUsage", value);
	}

	/**
	 * The MD5 hash of the encoding, in hex bytes separated by colons.
	 */
	public String getFingerprint()
	{
		String hex = getThumbprintMd5();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < hex.length(); i += 2)
		{
			text.append(i == 0 ? "" : ":").append(hex, i, i + 2);
		}
		return text.toString();
	}

	public String getIssuer()
	{
		return field("Issuer", info != null ? info.getIssuer() : hasCertificate() ? getX509Certificate().getIssuerX500Principal().getName() : "");
	}

	public void setIssuer(String value)
	{
		setField("Issuer", value);
	}

	/**
	 * Selects the certificate of the subject in the store; while editable, sets the subject of the
	 * certificate to create.
	 */
	public void setSubject(String value)
	{
		if (editable)
		{
			setField("Subject", value);
			return;
		}
		subject = CodecUtil.isNullOrEmpty(value) ? "*" : value;
		fields.clear();
		load();
	}

	/**
	 * The private key in PEM (PKCS#8), empty when there is none.
	 */
	public String getPrivateKeyText()
	{
		if (privateKey == null)
		{
			return "";
		}
		try
		{
			return CodecUtil.toText(CodecUtil.toPem(CertificateCodec.jdkPrivateKey(privateKey).getEncoded(), "PRIVATE KEY"));
		}
		catch (Exception ex)
		{
			throw new CertStoreException(ex, 289, "Cannot encode the private key: " + ex.getMessage());
		}
	}

	public boolean isPrivateKeyAvailable()
	{
		return privateKey != null;
	}

	/**
	 * The name of the store: the file name of a file store, else the store as text.
	 */
	public String getStoreName()
	{
		return CodecUtil.toText(store);
	}

	/**
	 * Selects instead the certificate of the issuer and serial number (hex) in the store.
	 */
	public void loadFromStore(String issuer, String serialNumber)
	{
		CertificateStore certificates = openStore(storeType);
		certificates.load(storeType, store, storePassword);
		CertificateInfo found = certificates.getCertificateInfo(issuer, serialNumber);
		certificates.close();
		if (found == null || found.getSubject().length() == 0)
		{
			throw new CertStoreException(272, "Cannot find specified certificate.");
		}
		subject = found.getSubject();
		load();
	}

	/**
	 * The key identifier of the subject key identifier extension; empty when the certificate has none.
	 */
	public byte[] getSubjectKeyId()
	{
		byte[] extension = hasCertificate() ? getX509Certificate().getExtensionValue("2.5.29.14") : null;
		if (extension == null)
		{
			return CodecUtil.EMPTY_BYTES;
		}
		DerReader value = new DerReader(extension);
		value.parse();
		return new DerReader(value.getContent()).getValue();
	}

	/**
	 * The name the store gives the private key's entry.
	 */
	public String getPrivateKeyContainer()
	{
		return alias;
	}

	public String getAlias()
	{
		return alias;
	}

	/**
	 * The public key (SubjectPublicKeyInfo) in base64.
	 */
	public String getPublicKeyText()
	{
		return hasCertificate() ? CodecUtil.encodeBytes(getX509Certificate().getPublicKey().getEncoded()) : "";
	}

	public String getPublicKeyAlgorithm()
	{
		return field("PublicKeyAlgorithm", hasCertificate() ? getX509Certificate().getPublicKey().getAlgorithm() : "");
	}

	public void setPublicKeyAlgorithm(String value)
	{
		setField("PublicKeyAlgorithm", value);
	}

	/**
	 * The size of the public key in bits.
	 */
	public int getPublicKeyLength()
	{
		if (!hasCertificate())
		{
			return 0;
		}
		java.security.PublicKey key = getX509Certificate().getPublicKey();
		if (key instanceof java.security.interfaces.RSAKey)
		{
			return ((java.security.interfaces.RSAKey)key).getModulus().bitLength();
		}
		if (key instanceof java.security.interfaces.DSAKey)
		{
			return ((java.security.interfaces.DSAKey)key).getParams().getP().bitLength();
		}
		if (key instanceof java.security.interfaces.ECKey)
		{
			return ((java.security.interfaces.ECKey)key).getParams().getCurve().getField().getFieldSize();
		}
		return info != null ? info.getKeySize() : 0;
	}

	/**
	 * The serial number in hex.
	 */
	public String getSerialNumber()
	{
		return hasCertificate() ? getX509Certificate().getSerialNumber().toString(16) : "";
	}

	public String getSignatureAlgorithm()
	{
		return hasCertificate() ? getX509Certificate().getSigAlgName() : "";
	}

	public byte[] getStore()
	{
		return CodecUtil.copy(store);
	}

	/**
	 * Sets the store; a certificate of it is selected by {@link #setSubject(String)}.
	 */
	public void setStore(byte[] value)
	{
		store = value == null ? CodecUtil.EMPTY_BYTES : CodecUtil.copy(value);
	}

	public void setStorePassword(String value)
	{
		storePassword = value == null ? "" : value;
	}

	public void setStoreType(int value)
	{
		storeType = value;
	}

	/**
	 * The subject alternative names, separated by commas.
	 */
	public String getSubjectAltNames()
	{
		String names = "";
		try
		{
			java.util.Collection all = hasCertificate() ? getX509Certificate().getSubjectAlternativeNames() : null;
			for (java.util.Iterator i = all == null ? java.util.Collections.emptyList().iterator() : all.iterator(); i.hasNext();)
			{
				names += (names.length() == 0 ? "" : ",") + ((java.util.List)i.next()).get(1);
			}
		}
		catch (Exception ex)
		{
			throw new CertStoreException(ex, 280, "Cannot read the subject alternative names: " + ex.getMessage());
		}
		return field("SubjectAltNames", names);
	}

	public void setSubjectAltNames(String value)
	{
		setField("SubjectAltNames", value);
	}

	public String getThumbprintMd5()
	{
		return hasCertificate() ? CertificateCodec.thumbprint("MD5", CertificateCodec.toDer(encoded)) : "";
	}

	public String getThumbprintSha1()
	{
		return hasCertificate() ? CertificateCodec.thumbprint("SHA1", CertificateCodec.toDer(encoded)) : "";
	}

	public String getThumbprintSha256()
	{
		return hasCertificate() ? CertificateCodec.thumbprint("SHA256", CertificateCodec.toDer(encoded)) : "";
	}

	private static final String[] KEY_USAGES = { "digitalSignature", "nonRepudiation", "keyEncipherment",
		"dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly" };

	/**
	 * The key usage flags: digitalSignature 0x80, nonRepudiation 0x40, keyEncipherment 0x20,
	 * dataEncipherment 0x10, keyAgreement 0x08, keyCertSign 0x04, cRLSign 0x02, encipherOnly 0x01,
	 * decipherOnly 0x8000 (the bits of the KeyUsage extension).
	 */
	public int getUsageFlags()
	{
		String set = (String)fields.get("UsageFlags");
		if (set != null)
		{
			return Integer.parseInt(set);
		}
		boolean[] bits = hasCertificate() ? getX509Certificate().getKeyUsage() : null;
		int flags = 0;
		for (int i = 0; bits != null && i < bits.length && i < KEY_USAGES.length; i++)
		{
			if (bits[i])
			{
				flags |= i < 8 ? 0x80 >> i : 0x8000;
			}
		}
		return flags;
	}

	public void setUsageFlags(int value)
	{
		setField("UsageFlags", String.valueOf(value));
	}

	/**
	 * The key usages by name, separated by commas.
	 */
	public String getUsage()
	{
		int flags = getUsageFlags();
		String names = "";
		for (int i = 0; i < KEY_USAGES.length; i++)
		{
			if ((flags & (i < 8 ? 0x80 >> i : 0x8000)) != 0)
			{
				names += (names.length() == 0 ? "" : ",") + KEY_USAGES[i];
			}
		}
		return names;
	}

	/**
	 * Sets the key usages by name, separated by commas.
	 */
	public void setUsage(String value)
	{
		int flags = 0;
		String[] names = CodecUtil.split(value == null ? "" : value, ",", true);
		for (int n = 0; n < names.length; n++)
		{
			for (int i = 0; i < KEY_USAGES.length; i++)
			{
				if (KEY_USAGES[i].equalsIgnoreCase(names[n]))
				{
					flags |= i < 8 ? 0x80 >> i : 0x8000;
				}
			}
		}
		setUsageFlags(flags);
	}

	public String getVersion()
	{
		return hasCertificate() ? String.valueOf(getX509Certificate().getVersion()) : "";
	}

	/**
	 * The name of the certificate in its store: the alias, else the subject.
	 */
	public String getId()
	{
		return alias.length() > 0 ? alias : getSubject();
	}

	public String getFriendlyName()
	{
		return friendlyName;
	}

	/**
	 * Whether the store made the certificate (for a file that holds only a key, or a new certificate).
	 */
	public boolean isGenerated()
	{
		return generated;
	}

	/**
	 * The comment of the key in its file, if any.
	 */
	public String getComment()
	{
		return comment;
	}

	/**
	 * The further members of a JWK store (named JWK_kind_name), which a JWK export writes.
	 */
	public java.util.Hashtable getProperties()
	{
		return properties;
	}

	/**
	 * The key algorithm: RSA 1, DSA 2, EC 3, EdDSA 4; 0 for others.
	 */
	public int getKeyAlgorithm()
	{
		String name = hasCertificate() ? getX509Certificate().getPublicKey().getAlgorithm() : "";
		return name.equals("RSA") ? 1 : name.equals("DSA") ? 2 : name.equals("EC") ? 3
			: name.equals("EdDSA") || name.startsWith("Ed") ? 4 : 0;
	}

	/**
	 * The public key; an EdDSA key as {@link EdDsaPublicKey}.
	 */
	public java.security.PublicKey getPublicKey()
	{
		java.security.PublicKey key = getX509Certificate().getPublicKey();
		if (getKeyAlgorithm() == 4)
		{
			byte[] encoded = key.getEncoded();
			int size = encoded.length > 50 ? 57 : 32;
			return new EdDsaPublicKey(size == 57 ? 4 : 3, CodecUtil.copyRange(encoded, encoded.length - size, size));
		}
		return key;
	}

	/**
	 * The certificate in DER.
	 */
	public byte[] getCertificateData()
	{
		return CertificateCodec.toDer(encoded);
	}

	/**
	 * The certificate followed by its issuers in the store, as certificates of this class.
	 */
	public Certificate2[] getChain()
	{
		Certificate[] all = getCertificateChain();
		Certificate2[] chain = new Certificate2[all.length];
		for (int i = 0; i < all.length; i++)
		{
			try
			{
				chain[i] = new Certificate2(all[i].getEncoded());
			}
			catch (java.security.cert.CertificateEncodingException ex)
			{
				throw new CertStoreException(ex);
			}
		}
		return chain;
	}

	/**
	 * The certificates of the chain, the certificate first.
	 */
	public java.util.Vector getCertificateList()
	{
		java.util.Vector list = new java.util.Vector();
		Certificate[] all = getCertificateChain();
		for (int i = 0; i < all.length; i++)
		{
			list.add(all[i]);
		}
		return list;
	}

	/**
	 * Removes the certificate and its key from its store; PFX and JKS stores only.
	 */
	public void delete()
	{
		if (storeType < 2 || storeType > 5)
		{
			throw new CertStoreException(702, "Deleting a certificate is not available for this store type.");
		}
		try
		{
			KeyStore keyStore = KeyStore.getInstance(storeType <= 3 ? "PKCS12" : "JKS");
			boolean file = storeType == 2 || storeType == 4;
			InputStream input = file ? (InputStream)new FileInputStream(CodecUtil.toText(store)) : new ByteArrayInputStream(store);
			try
			{
				keyStore.load(input, storePassword.toCharArray());
			}
			finally
			{
				input.close();
			}
			String entry = alias;
			for (Enumeration aliases = keyStore.aliases(); aliases.hasMoreElements() && entry.length() == 0;)
			{
				String name = (String)aliases.nextElement();
				if (CodecUtil.bytesEqual(keyStore.getCertificate(name).getEncoded(), getCertificateData()))
				{
					entry = name;
				}
			}
			keyStore.deleteEntry(entry);
			java.io.ByteArrayOutputStream output = new java.io.ByteArrayOutputStream();
			keyStore.store(output, storePassword.toCharArray());
			if (file)
			{
				java.nio.file.Files.write(java.nio.file.Paths.get(CodecUtil.toText(store)), output.toByteArray());
			}
			else
			{
				store = output.toByteArray();
			}
		}
		catch (Exception ex)
		{
			throw new CertStoreException(ex, 288, "Cannot delete the certificate: " + ex.getMessage());
		}
	}

	/**
	 * The certificate in PEM.
	 */
	public byte[] toPem()
	{
		return CodecUtil.toPem(getCertificateData(), "CERTIFICATE");
	}

	/**
	 * The certificate and its chain as PKCS#7 (DER).
	 */
	public byte[] toP7b()
	{
		try
		{
			java.util.List list = new java.util.Vector(getCertificateList());
			return java.security.cert.CertificateFactory.getInstance("X.509").generateCertPath(list).getEncoded("PKCS7");
		}
		catch (Exception ex)
		{
			throw new CertStoreException(ex, 288, "Cannot encode the certificate: " + ex.getMessage());
		}
	}

	/**
	 * The certificate as XML (X509Data), as the XML store types read it.
	 */
	public byte[] toXml()
	{
		return CodecUtil.getBytes("<X509Data><X509Certificate>" + CodecUtil.encodeBytes(getCertificateData())
			+ "</X509Certificate></X509Data>");
	}

	/**
	 * The key as JWK: the public key, with the private key when asked and available.
	 */
	public byte[] toJwk(boolean withPrivateKey)
	{
		JwkKey jwk = new JwkKey();
		if (withPrivateKey && privateKey != null)
		{
			Pkcs12Crypto.fillJwk(jwk, getPrivateKeyText());
		}
		else
		{
			Pkcs12Crypto.fillJwk(jwk, getX509Certificate().getPublicKey());
		}
		jwk.properties = properties;
		return CodecUtil.getBytes(Pkcs12Crypto.toJwkString(jwk, withPrivateKey));
	}
}
