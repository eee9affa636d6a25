package DordeNor;

/**
 * The name of an {@link XmlNode}: the name as written, and the namespace its prefix stands for.
 */
class NodeName
{
	public String name = "";
	public String namespace = "";

	/**
	 * Whether <code>match</code> names this node, either as written or as the namespace followed by
	 * the local name (the form a prefixed step takes once its prefix is resolved).
	 */
	public boolean matches(String match)
	{
		if (match.equals(name))
		{
			return true;
		}
		String localName = name.substring(name.indexOf(':') + 1);
		String prefix = namespace.endsWith("/") ? namespace : namespace + "/";
		return namespace.length() > 0 && match.equals(prefix + localName);
	}
}
