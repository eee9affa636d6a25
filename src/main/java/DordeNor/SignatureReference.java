package DordeNor;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * A Reference of an XML signature: what it points at, its transforms, and its digest.
 */
class SignatureReference
{
	private String uri = "";
	private String digestAlgorithm = "SHA1";
	private String digestValue = "";
	private String transforms = "";
	private String prefixLists = "";
	private String xmlElement = "";

	private DigestProcessor processor;
	private MessageDigest digest;
	private boolean skipped;
	private boolean found;
	private boolean logXml;
	private StringBuilder canonicalXml;

	public String getUri()
	{
		return uri;
	}

	/**
	 * Sets the URI; a leading '#' (a reference to an element of the document) is dropped.
	 */
	public void setUri(String value)
	{
		uri = value == null ? "" : value.startsWith("#") ? value.substring(1) : value;
	}

	/**
	 * Whether the URI names a resource outside the document (it has a scheme, e.g. "http:").
	 */
	public boolean isUriAbsolute()
	{
		return uri.matches("[A-Za-z][A-Za-z0-9+.-]*:.*") && !uri.startsWith("xpointer(");
	}

	public String getDigestAlgorithm()
	{
		return digestAlgorithm;
	}

	public void setDigestAlgorithm(String value)
	{
		digestAlgorithm = value == null || value.length() == 0 ? "SHA1" : value;
	}

	public String getDigestValue()
	{
		return digestValue;
	}

	public void setDigestValue(String value)
	{
		digestValue = value == null ? "" : value;
	}

	/**
	 * The transform names, separated by ','.
	 */
	public String getTransforms()
	{
		return transforms;
	}

	public void setTransforms(String value)
	{
		transforms = value == null ? "" : value;
	}

	/**
	 * The InclusiveNamespaces PrefixList of each transform, separated by ','.
	 */
	public String getPrefixLists()
	{
		return prefixLists;
	}

	public void setPrefixLists(String value)
	{
		prefixLists = value == null ? "" : value;
	}

	/**
	 * The name of the element the reference points at.
	 */
	public String getXmlElement()
	{
		return xmlElement;
	}

	public void setXmlElement(String value)
	{
		xmlElement = value == null ? "" : value;
	}

	public boolean isSkipped()
	{
		return skipped;
	}

	/**
	 * Prepares a new digest by the processor's next pass. A reference to a resource outside the document is
	 * skipped when skipExternal is set (else it is not found); logXml logs the canonical text.
	 */
	public void computeDigest(DigestProcessor processor, boolean verifying, boolean logXml, boolean skipExternal)
	{
		this.processor = processor;
		this.logXml = logXml;
		skipped = isUriAbsolute() && skipExternal;
		found = false;
		canonicalXml = logXml ? new StringBuilder() : null;
		try
		{
			digest = MessageDigest.getInstance(XmlSignatureBase.javaNameOf(XmlSignatureBase.DIGEST_METHODS, digestAlgorithm));
		}
		catch (java.security.NoSuchAlgorithmException ex)
		{
			throw new CodedException(ex, 606, ex.getMessage());
		}
		processor.log(Messages.format(verifying ? "Verifying the digest of \"{0}\"." : "Computing the digest of \"{0}\".", uri));
		processor.addReference(this);
	}

	/**
	 * Adds canonical text to the digest when it is this reference's; when last, sets the digest value (which
	 * stays empty if nothing of the reference was found).
	 */
	public void updateDigest(String text, boolean last)
	{
		if (!last)
		{
			if (processor != null && processor.isCurrentReference(this))
			{
				found = true;
				digest.update(text.getBytes(StandardCharsets.UTF_8));
				if (canonicalXml != null)
					canonicalXml.append(text);
			}
			return;
		}
		if (found)
		{
			digestValue = Base64.getEncoder().encodeToString(digest.digest());
			if (logXml)
				processor.log(Messages.format("Canonical XML of \"{0}\": {1}", uri, canonicalXml.toString()));
		}
	}
}
