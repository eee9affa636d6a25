package DordeNor;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * An element a {@link DigestProcessor} is in: its place in the document and its namespace declarations.
 */
class ElementContext implements NamespaceSink
{
	private final DigestProcessor processor;
	private final ElementContext parent;
	private final Element element;
	private final int depth;

	public ElementContext(DigestProcessor processor, ElementContext parent, Element element)
	{
		this.processor = processor;
		this.parent = parent;
		this.element = element;
		this.depth = parent == null ? 1 : parent.depth + 1;
	}

	public ElementContext getParent()
	{
		return parent;
	}

	public Element getElement()
	{
		return element;
	}

	public int getDepth()
	{
		return depth;
	}

	/**
	 * Adds the names of the namespace declarations ("xmlns", "xmlns:p") and of the xml:* attributes (which
	 * Canonical XML carries into a subtree) of this element that are not in the list.
	 */
	public void addPrefixes(DigestBuffer names)
	{
		NamedNodeMap map = element.getAttributes();
		for (int i = 0; i < map.getLength(); i++)
		{
			String name = map.item(i).getNodeName();
			if ((name.equals("xmlns") || name.startsWith("xmlns:") || name.startsWith("xml:")) && !names.contains(name))
				names.add(name);
		}
	}

	public void copyElementNamespaces(DigestBuffer target)
	{
		target.clear();
		target.add(prefixOf(element.getTagName()));
	}

	public void copyAttributeNamespaces(DigestBuffer target)
	{
		target.clear();
		NamedNodeMap map = element.getAttributes();
		for (int i = 0; i < map.getLength(); i++)
		{
			String name = map.item(i).getNodeName();
			String prefix = prefixOf(name);
			if (prefix.length() > 0 && !prefix.equals("xmlns") && !target.contains(prefix))
				target.add(prefix);
		}
	}

	/**
	 * Whether this element is the one the target XPath of the processor selects. The path is absolute
	 * ("/a/b[2]/c", '*' for any name) or "//name" for an element of that name at any depth; a step with a
	 * prefix compares the name as written, else the local name.
	 */
	public boolean matchesXPath()
	{
		String path = processor.getTargetXPath().trim();
		if (path.startsWith("//"))
			return matchesStep(this, path.substring(2));
		String[] steps = path.split("/");
		int last = steps.length - 1;
		ElementContext context = this;
		for (int i = last; i >= 0 && steps[i].length() > 0; i--)
		{
			if (context == null || !matchesStep(context, steps[i]))
				return false;
			context = context.parent;
		}
		return context == null && path.startsWith("/");
	}

	private static boolean matchesStep(ElementContext context, String step)
	{
		String name = step;
		int index = 0;
		int open = step.indexOf('[');
		if (open >= 0 && step.endsWith("]"))
		{
			index = Integer.parseInt(step.substring(open + 1, step.length() - 1).trim());
			name = step.substring(0, open);
		}
		if (!matchesName(context.element, name))
			return false;
		if (index == 0)
			return true;
		int position = 1;
		for (Node sibling = context.element.getPreviousSibling(); sibling != null; sibling = sibling.getPreviousSibling())
		{
			if (sibling.getNodeType() == Node.ELEMENT_NODE && matchesName((Element) sibling, name))
				position++;
		}
		return position == index;
	}

	private static boolean matchesName(Element element, String name)
	{
		if (name.equals("*"))
			return true;
		return name.indexOf(':') >= 0 ? name.equals(element.getTagName()) : name.equals(element.getLocalName());
	}

	private static String prefixOf(String qualifiedName)
	{
		int colon = qualifiedName.indexOf(':');
		return colon < 0 ? "" : qualifiedName.substring(0, colon);
	}
}
