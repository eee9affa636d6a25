package DordeNor;

/**
 * An X.509 certificate as the message classes hold it; see {@link CertificateElement}.
 */
class ByteContent extends CertificateElement
{
	/**
	 * Reads the certificate from its DER encoding.
	 */
	public void setBytes(byte[] encoded)
	{
		decode(encoded);
	}
}
