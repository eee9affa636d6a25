package DordeNor;

/**
 * ExtendedCertificate (PKCS#6), as the [0] IMPLICIT alternative of ExtendedCertificateOrCertificate;
 * kept as its content octets.
 */
class ExtendedCertificateElement extends AsnElement
{
	public ExtendedCertificateElement()
	{
		tag = 0xa0;
	}

	/**
	 * The certificate of the extendedCertificateInfo (version, certificate, attributes).
	 */
	public CertificateElement certificate = new CertificateElement();

	@Override
	protected int decodeContents(byte[] data, int offset)
	{
		DerReader info = new DerReader(value).get(0);
		DerReader inner = info.get(1);
		certificate.decode(DerReader.encodeElement(inner.getTag(), inner.getContent()));
		return finishDecode(data, offset + contentLength);
	}
}
