package DordeNor;

/**
 * An attribute of a script element: its prefix, local name and value.
 */
public class XmlNode2 {

	private final String prefix;
	private final String localName;
	public final String rawValue;

	public XmlNode2(String qualifiedName, String value) {
		int colon = qualifiedName.indexOf(':');
		this.prefix = colon < 0 ? "" : qualifiedName.substring(0, colon);
		this.localName = colon < 0 ? qualifiedName : qualifiedName.substring(colon + 1);
		this.rawValue = value == null ? "" : value;
	}

	/**
	 * Returns the name as written, with its prefix.
	 */
	public String getName() {
		return prefix.length() == 0 ? localName : prefix + ":" + localName;
	}

	public String getLocalName() {
		return localName;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getValue() {
		return rawValue;
	}
}
