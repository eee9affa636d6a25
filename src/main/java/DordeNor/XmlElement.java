package DordeNor;

import java.util.Vector;

/**
 * An element that {@link XmlWriter} has open: its name, the namespaces declared on it, and
 * whether content has been written inside it.
 */
class XmlElement
{
	public final String prefix;
	public final String localName;
	public final String namespaceUri;
	public boolean hasContent = false;
	public final Vector namespaces = new Vector();

	public XmlElement(String prefix, String localName, String namespaceUri)
	{
		this.prefix = prefix;
		this.localName = localName;
		this.namespaceUri = namespaceUri;
	}

	/**
	 * Returns the name as written, with its prefix.
	 */
	public String getName()
	{
		return prefix.length() == 0 ? localName : prefix + ":" + localName;
	}

	public XmlNamespace addNamespace(String prefix, String uri)
	{
		XmlNamespace namespace = new XmlNamespace(uri, prefix);
		namespaces.add(namespace);
		return namespace;
	}

	/**
	 * Returns the namespace declared on this element for <code>prefix</code>, or null.
	 */
	public XmlNamespace findNamespace(String prefix)
	{
		for (int i = 0; i < namespaces.size(); i++)
		{
			XmlNamespace namespace = (XmlNamespace) namespaces.get(i);
			if (namespace.getPrefix().equals(prefix))
			{
				return namespace;
			}
		}
		return null;
	}
}
