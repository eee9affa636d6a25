package DordeNor;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A parsed XML document with a current element that paths select. A path is a list of steps from the document
 * element, separated by '/': a step is a name (matched with its prefix when it has one, else by local name),
 * optionally followed by "[n]" for the n-th such child, or just "[n]" for the n-th child element.
 */
class XPathParser
{
	private final Object owner;
	private boolean preserveWhitespace = false;
	private Document document;
	private Element current;

	public XPathParser(Object listener, Object owner)
	{
		this.owner = owner;
	}

	public Object getOwner()
	{
		return owner;
	}

	/**
	 * Whether text that is only white space is kept (true) or dropped.
	 */
	public void setParseMode(boolean preserveWhitespace)
	{
		this.preserveWhitespace = preserveWhitespace;
	}

	public void parse(String xml)
	{
		document = DigestProcessor.parseDocument(xml);
		if (!preserveWhitespace)
			DigestProcessor.removeWhitespace(document.getDocumentElement());
		current = document.getDocumentElement();
	}

	public Document getDocument()
	{
		return document;
	}

	public Element getElement()
	{
		return current;
	}

	public boolean hasPath(String path)
	{
		return find(path) != null;
	}

	public void setPath(String path)
	{
		Element element = find(path);
		if (element == null)
			throw new CodedException(601, Messages.format("The path \"{0}\" does not exist.", path));
		current = element;
	}

	public int childCount()
	{
		return childElements(current).size();
	}

	/**
	 * The child elements of the current element, as {@link XmlElement}s.
	 */
	public Vector children()
	{
		Vector result = new Vector();
		for (Element child : childElements(current))
		{
			result.add(new XmlElement(child.getPrefix() == null ? "" : child.getPrefix(), child.getLocalName(),
					child.getNamespaceURI() == null ? "" : child.getNamespaceURI()));
		}
		return result;
	}

	/**
	 * The value of the attribute of the current element (by its name as written, else by its local name), or null.
	 */
	public String getAttribute(String name)
	{
		if (current.hasAttribute(name))
			return current.getAttribute(name);
		for (int i = 0; i < current.getAttributes().getLength(); i++)
		{
			Node attribute = current.getAttributes().item(i);
			if (name.equals(attribute.getLocalName()))
				return attribute.getNodeValue();
		}
		return null;
	}

	public String getText()
	{
		return current.getTextContent();
	}

	private Element find(String path)
	{
		if (document == null || path == null)
			return null;
		Element element = null;
		for (String step : path.split("/"))
		{
			if (step.length() == 0)
				continue;
			int index = 1;
			String name = step;
			int open = step.indexOf('[');
			if (open >= 0 && step.endsWith("]"))
			{
				index = Integer.parseInt(step.substring(open + 1, step.length() - 1).trim());
				name = step.substring(0, open);
			}
			if (element == null)
			{
				Element root = document.getDocumentElement();
				element = index == 1 && matches(root, name) ? root : null;
			}
			else
			{
				Element found = null;
				int seen = 0;
				for (Element child : childElements(element))
				{
					if (matches(child, name) && ++seen == index)
					{
						found = child;
						break;
					}
				}
				element = found;
			}
			if (element == null)
				return null;
		}
		return element == null ? document.getDocumentElement() : element;
	}

	private static boolean matches(Element element, String name)
	{
		if (name.length() == 0 || name.equals("*"))
			return true;
		return name.indexOf(':') >= 0 ? name.equals(element.getTagName()) : name.equals(element.getLocalName());
	}

	static Vector<Element> childElements(Element parent)
	{
		Vector<Element> result = new Vector<>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.ELEMENT_NODE)
				result.add((Element) child);
		}
		return result;
	}
}
