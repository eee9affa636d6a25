package DordeNor;

import java.util.Vector;

/**
 * Reads a MIME entity as a CMS signed-data message that holds it (application/pkcs7-mime;
 * smime-type=signed-data), signed as {@link SignedMimeStream} signs a detached one.
 */
class SignedDataStream extends CmsEncodingStream
{
	private final MicDigestInputStream source;
	private final boolean authenticatedAttributes;
	private final boolean includeCertificates;
	private final boolean includeChain;
	private final int hashAlgorithm;
	private final Vector certificates;
	private final boolean rsaPss;
	private final boolean includeSigningTime;
	private final boolean includeSmimeCapabilities;

	SignedDataStream(MicDigestInputStream in, boolean authenticatedAttributes, boolean includeCertificates, boolean includeChain,
		int hashAlgorithm, Vector certificates, boolean rsaPss, boolean includeSigningTime, boolean includeSmimeCapabilities)
	{
		super(new ContentSource("", in));
		this.source = in;
		this.authenticatedAttributes = authenticatedAttributes;
		this.includeCertificates = includeCertificates;
		this.includeChain = includeChain;
		this.hashAlgorithm = hashAlgorithm;
		this.certificates = certificates;
		this.rsaPss = rsaPss;
		this.includeSigningTime = includeSigningTime;
		this.includeSmimeCapabilities = includeSmimeCapabilities;
	}

	/**
	 * The signature of the digest the source computed, with the content put in.
	 */
	@Override
	protected byte[] encode(ContentSource content) throws Exception
	{
		byte[] data = content.readAll();
		ContentInfo message = new ContentInfo();
		message.decode(SignedMimeStream.signMessage(source.getDigest(), certificates, hashAlgorithm, authenticatedAttributes,
			includeCertificates, includeChain, rsaPss, includeSigningTime, includeSmimeCapabilities));
		ContentInfo signed = ((SignedData)message.content.value).encapsulatedContent;
		signed.content.value = new BytesPacket(data);
		signed.content.setPresent(true);
		return message.encode();
	}
}
