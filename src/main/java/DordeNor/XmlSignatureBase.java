package DordeNor;

import java.util.logging.Logger;

/**
 * The base of the XML signature model: the names of the algorithms and their URIs, reading values out of a
 * parsed signature, and the small text helpers the model builds its XML with.
 */
abstract class XmlSignatureBase
{
	static final String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

	private static final Logger LOG = Logger.getLogger(XmlSignatureBase.class.getName());

	static final String[][] CANONICALIZATION_METHODS = {
		{ "C14N", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315" },
		{ "C14N_COMMENTS", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments" },
		{ "EXC_C14N", "http://www.w3.org/2001/10/xml-exc-c14n#" },
		{ "EXC_C14N_COMMENTS", "http://www.w3.org/2001/10/xml-exc-c14n#WithComments" },
	};

	static final String[][] SIGNATURE_METHODS = {
		{ "RSA-SHA1", "http://www.w3.org/2000/09/xmldsig#rsa-sha1", "SHA1withRSA" },
		{ "RSA-SHA256", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", "SHA256withRSA" },
		{ "RSA-SHA384", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384", "SHA384withRSA" },
		{ "RSA-SHA512", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512", "SHA512withRSA" },
		{ "DSA-SHA1", "http://www.w3.org/2000/09/xmldsig#dsa-sha1", "SHA1withDSAinP1363Format" },
		{ "ECDSA-SHA1", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1", "SHA1withECDSAinP1363Format" },
		{ "ECDSA-SHA256", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256", "SHA256withECDSAinP1363Format" },
		{ "ECDSA-SHA384", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384", "SHA384withECDSAinP1363Format" },
		{ "ECDSA-SHA512", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512", "SHA512withECDSAinP1363Format" },
		{ "HMAC-SHA1", "http://www.w3.org/2000/09/xmldsig#hmac-sha1", "HmacSHA1" },
	};

	static final String[][] DIGEST_METHODS = {
		{ "SHA1", "http://www.w3.org/2000/09/xmldsig#sha1", "SHA-1" },
		{ "SHA224", "http://www.w3.org/2001/04/xmldsig-more#sha224", "SHA-224" },
		{ "SHA256", "http://www.w3.org/2001/04/xmlenc#sha256", "SHA-256" },
		{ "SHA384", "http://www.w3.org/2001/04/xmldsig-more#sha384", "SHA-384" },
		{ "SHA512", "http://www.w3.org/2001/04/xmlenc#sha512", "SHA-512" },
		{ "MD5", "http://www.w3.org/2001/04/xmldsig-more#md5", "MD5" },
	};

	static final String[][] TRANSFORMS = {
		{ "Enveloped", "http://www.w3.org/2000/09/xmldsig#enveloped-signature" },
		{ "C14N", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315" },
		{ "C14N_COMMENTS", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments" },
		{ "EXC_C14N", "http://www.w3.org/2001/10/xml-exc-c14n#" },
		{ "EXC_C14N_COMMENTS", "http://www.w3.org/2001/10/xml-exc-c14n#WithComments" },
	};

	public abstract void reset();

	/**
	 * The name of the algorithm with the URI (or the name itself) in the table; the value itself when the table
	 * does not have it.
	 */
	static String nameOf(String[][] table, String value)
	{
		for (String[] row : table)
		{
			if (row[1].equals(value) || row[0].equalsIgnoreCase(value))
				return row[0];
		}
		return value;
	}

	/**
	 * The URI of the algorithm with the name (or the URI itself) in the table; the value itself when the table
	 * does not have it.
	 */
	static String uriOf(String[][] table, String value)
	{
		for (String[] row : table)
		{
			if (row[0].equalsIgnoreCase(value) || row[1].equals(value))
				return row[1];
		}
		return value;
	}

	/**
	 * The JCA name (column 2) of the algorithm with the name or URI in the table.
	 */
	static String javaNameOf(String[][] table, String value)
	{
		for (String[] row : table)
		{
			if (row[0].equalsIgnoreCase(value) || row[1].equals(value))
				return row[2];
		}
		throw new CodedException(606, Messages.format("Unsupported algorithm: \"{0}\".", value));
	}

	protected void log(String message)
	{
		LOG.fine(message);
	}

	/**
	 * Puts the value of the attribute of the element at the path into the value; leaves the value as it is
	 * when the element or the attribute is not there.
	 */
	protected void readAttribute(XPathParser xml, String path, String attribute, ByteBuilder3 value)
	{
		if (xml.hasPath(path))
		{
			xml.setPath(path);
			String text = xml.getAttribute(attribute);
			if (text != null)
				value.set(text);
		}
	}

	/**
	 * Puts the text of the element at the path into the value, when the element is there.
	 */
	protected void readValue(XPathParser xml, String path, ByteBuilder3 value)
	{
		if (xml.hasPath(path))
		{
			xml.setPath(path);
			value.set(xml.getText().trim());
		}
	}

	protected void resolveCanonicalizationMethod(String value, ByteBuilder3 name)
	{
		name.set(nameOf(CANONICALIZATION_METHODS, value));
	}

	protected void resolveSignatureMethod(String value, ByteBuilder3 name)
	{
		name.set(nameOf(SIGNATURE_METHODS, value));
	}

	protected void resolveDigestMethod(String value, ByteBuilder3 name)
	{
		name.set(nameOf(DIGEST_METHODS, value));
	}

	protected void resolveTransform(String value, ByteBuilder3 name)
	{
		name.set(nameOf(TRANSFORMS, value));
	}

	protected void canonicalizationUri(String name, ByteBuilder3 uri)
	{
		uri.set(uriOf(CANONICALIZATION_METHODS, name));
	}

	protected void signatureMethodUri(String name, ByteBuilder3 uri)
	{
		uri.set(uriOf(SIGNATURE_METHODS, name));
	}

	protected void digestMethodUri(String name, ByteBuilder3 uri)
	{
		uri.set(uriOf(DIGEST_METHODS, name));
	}

	protected void transformUri(String name, ByteBuilder3 uri)
	{
		uri.set(uriOf(TRANSFORMS, name));
	}

	/**
	 * Splits the list at the separator into trimmed, non-empty items.
	 */
	protected void splitList(String list, String separator, DigestBuffer items)
	{
		items.clear();
		if (list == null)
			return;
		for (String item : list.split(java.util.regex.Pattern.quote(separator), -1))
		{
			if (item.trim().length() > 0)
				items.add(item.trim());
		}
	}

	/**
	 * Splits the list at the separator, keeping empty items so that item n belongs to transform n.
	 */
	protected void splitPrefixList(String list, String separator, DigestBuffer items)
	{
		items.clear();
		if (list == null || list.length() == 0)
			return;
		for (String item : list.split(java.util.regex.Pattern.quote(separator), -1))
			items.add(item.trim());
	}

	protected static String concat(String first, String second)
	{
		return (first == null ? "" : first) + (second == null ? "" : second);
	}

	protected static boolean textEquals(String first, String second)
	{
		return first == null ? second == null : first.equalsIgnoreCase(second);
	}

	protected static int lengthOf(String text)
	{
		return text == null ? 0 : text.length();
	}

	protected static String format(String pattern, String argument)
	{
		return Messages.format(pattern, argument);
	}

	protected static String formatPair(String pattern, String first, String second)
	{
		return Messages.format(pattern, first, second);
	}

	protected static String formatNumber(String pattern, int number)
	{
		return Messages.format(pattern, String.valueOf(number));
	}
}
