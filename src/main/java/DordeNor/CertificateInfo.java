package DordeNor;

/**
 * What a store tells of the certificate it found: its names, dates, key, signature and thumbprints.
 */
class CertificateInfo
{
	private byte[] encoded = CodecUtil.EMPTY_BYTES;
	private String alias = "";
	private String subject = "";
	private String subjectRfc = "";
	private String issuer = "";
	private String issuerRfc = "";
	private String serialNumber = "";
	private String notBefore = "";
	private String notAfter = "";
	private String keyAlgorithm = "";
	private int keySize = 0;
	private String signatureAlgorithm = "";
	private String version = "";
	private String md5Thumbprint = "";
	private String sha1Thumbprint = "";
	private String sha256Thumbprint = "";
	private java.util.Vector criticalExtensions = new java.util.Vector();
	private boolean hasChain = false;
	private boolean generated = false;
	private java.security.PrivateKey privateKey = null;

	/**
	 * The certificate, or the public key of a key alone.
	 */
	public byte[] getEncoded()
	{
		return encoded;
	}

	public void setEncoded(byte[] encoded)
	{
		this.encoded = encoded;
	}

	/**
	 * The alias of the entry.
	 */
	public String getAlias()
	{
		return alias;
	}

	public void setAlias(String alias)
	{
		this.alias = alias;
	}

	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	/**
	 * The subject in RFC 2253 form.
	 */
	public String getSubjectRfc()
	{
		return subjectRfc;
	}

	public void setSubjectRfc(String subjectRfc)
	{
		this.subjectRfc = subjectRfc;
	}

	public String getIssuer()
	{
		return issuer;
	}

	public void setIssuer(String issuer)
	{
		this.issuer = issuer;
	}

	/**
	 * The issuer in RFC 2253 form.
	 */
	public String getIssuerRfc()
	{
		return issuerRfc;
	}

	public void setIssuerRfc(String issuerRfc)
	{
		this.issuerRfc = issuerRfc;
	}

	/**
	 * The serial number in hex.
	 */
	public String getSerialNumber()
	{
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber)
	{
		this.serialNumber = serialNumber;
	}

	public String getNotBefore()
	{
		return notBefore;
	}

	public void setNotBefore(String notBefore)
	{
		this.notBefore = notBefore;
	}

	public String getNotAfter()
	{
		return notAfter;
	}

	public void setNotAfter(String notAfter)
	{
		this.notAfter = notAfter;
	}

	/**
	 * RSA, DSA, ECC or EdDSA.
	 */
	public String getKeyAlgorithm()
	{
		return keyAlgorithm;
	}

	public void setKeyAlgorithm(String keyAlgorithm)
	{
		this.keyAlgorithm = keyAlgorithm;
	}

	/**
	 * The key size in bits.
	 */
	public int getKeySize()
	{
		return keySize;
	}

	public void setKeySize(int keySize)
	{
		this.keySize = keySize;
	}

	public String getSignatureAlgorithm()
	{
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm)
	{
		this.signatureAlgorithm = signatureAlgorithm;
	}

	/**
	 * V1, V2 or V3.
	 */
	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getMd5Thumbprint()
	{
		return md5Thumbprint;
	}

	public void setMd5Thumbprint(String md5Thumbprint)
	{
		this.md5Thumbprint = md5Thumbprint;
	}

	public String getSha1Thumbprint()
	{
		return sha1Thumbprint;
	}

	public void setSha1Thumbprint(String sha1Thumbprint)
	{
		this.sha1Thumbprint = sha1Thumbprint;
	}

	public String getSha256Thumbprint()
	{
		return sha256Thumbprint;
	}

	public void setSha256Thumbprint(String sha256Thumbprint)
	{
		this.sha256Thumbprint = sha256Thumbprint;
	}

	/**
	 * The object identifiers of the critical extensions.
	 */
	public java.util.Vector getCriticalExtensions()
	{
		return criticalExtensions;
	}

	public void setCriticalExtensions(java.util.Vector criticalExtensions)
	{
		this.criticalExtensions = criticalExtensions;
	}

	public boolean isHasChain()
	{
		return hasChain;
	}

	public void setHasChain(boolean hasChain)
	{
		this.hasChain = hasChain;
	}

	/**
	 * Whether the certificate was made for a key alone.
	 */
	public boolean isGenerated()
	{
		return generated;
	}

	public void setGenerated(boolean generated)
	{
		this.generated = generated;
	}

	/**
	 * The private key of the certificate, when the store holds it.
	 */
	public java.security.PrivateKey getPrivateKey()
	{
		return privateKey;
	}

	public void setPrivateKey(java.security.PrivateKey privateKey)
	{
		this.privateKey = privateKey;
	}
}
