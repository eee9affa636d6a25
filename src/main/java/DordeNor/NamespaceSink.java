package DordeNor;

/**
 * An element that gives the namespace prefixes its name and its attribute names use.
 */
interface NamespaceSink
{
	/**
	 * Fills the list with the prefix of the element name ("" for none).
	 */
	void copyElementNamespaces(DigestBuffer target);

	/**
	 * Fills the list with the prefixes of the attribute names.
	 */
	void copyAttributeNamespaces(DigestBuffer target);

	/**
	 * Whether the prefix is used by the element name or by an attribute name; name holds the prefix while
	 * the lists are compared.
	 */
	static boolean matches(DigestBuffer elementNamespaces, DigestBuffer attributeNamespaces, String prefix, ByteBuilder3 name)
	{
		name.setText(prefix);
		for (int i = 0; i < elementNamespaces.size(); i++)
		{
			if (name.contentEquals(elementNamespaces.get(i)))
				return true;
		}
		for (int i = 0; i < attributeNamespaces.size(); i++)
		{
			if (name.contentEquals(attributeNamespaces.get(i)))
				return true;
		}
		return false;
	}
}
