package DordeNor;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLInputFactory;
import java.io.StringReader;
/**
 * A parsed document with a current element, chosen by a path of element names from the root:
 * <code>/name/name[n]/...</code>, where n counts the children of that name from 1. The current
 * element's text, attributes and path are read from it.
 */
class ICalProperties extends XmlParser
{
	private OperationNode selected = null;

	public ICalProperties(ParseHandler handler, Object owner)
	{
		super(handler, owner);
	}

	/**
	 * Parses the text; the root becomes the current element.
	 */
	@Override
	public void parseText(String text) throws ServiceException
	{
		super.parseText(text);
		selected = root;
	}

	/**
	 * Makes the element at <code>path</code> the current one.
	 *
	 * @return whether there is such an element; if not, the current element stays.
	 */
	public boolean selectPath(String path)
	{
		OperationNode node = null;
		boolean atRoot = true;
		for (String step : path.split("/"))
		{
			if (step.length() == 0)
			{
				continue;
			}
			String name = step;
			int index = 1;
			int bracket = step.indexOf('[');
			if (bracket > 0 && step.endsWith("]"))
			{
				name = step.substring(0, bracket);
				index = Integer.parseInt(step.substring(bracket + 1, step.length() - 1).trim());
			}
			node = atRoot ? (root != null && root.hasName(name) && index == 1 ? root : null) : findChild(node, name, index);
			atRoot = false;
			if (node == null)
			{
				return false;
			}
		}
		if (node == null)
		{
			return false;
		}
		selected = node;
		return true;
	}

	private static OperationNode findChild(OperationNode parent, String name, int index)
	{
		for (int i = 0; i < parent.getChildCount(); i++)
		{
			if (parent.getChild(i).hasName(name) && --index == 0)
			{
				return parent.getChild(i);
			}
		}
		return null;
	}

	/**
	 * Returns the path of the current element.
	 */
	public String getPath()
	{
		String path = "";
		for (OperationNode node = selected; node != null; node = node.getParent())
		{
			path = "/" + node.getTagName() + path;
		}
		return path;
	}

	public void setPath(String path) throws CertStoreException
	{
		if (!selectPath(path))
		{
			throw new CertStoreException(222, "The path was not found: " + path + ".");
		}
	}

	/**
	 * Returns the text of the current element.
	 */
	public String getValue()
	{
		return selected.getText();
	}

	/**
	 * Returns the attribute of the current element, or null.
	 */
	public String getAttribute(String name)
	{
		return selected.getAttribute(name);
	}

	/**
	 * Returns the attribute of the current element; unlike {@link #getAttribute(String)}, its absence is an error.
	 */
	public String getParameter(String name) throws CertStoreException
	{
		String value = selected.getAttribute(name);
		if (value == null)
		{
			throw new CertStoreException(222, "The element has no " + name + " parameter.");
		}
		return value;
	}

	private final StringBuilder pushText = new StringBuilder();
	private int pushReported = 0;
	private boolean pushTagEnded = false;

	/**
	 * A strict parser takes only one well-formed document; the opposite of {@link #setLenient(boolean)}.
	 */
	public void setStrict(boolean strict) {
		setLenient(!strict);
	}

	/**
	 * Adds text to the document being pushed; {@link #parsePending()} reports what it completes.
	 */
	public void characters(String text) throws CertStoreException {
		pushText.append(text);
		if (text.indexOf('>') >= 0) {
			pushTagEnded = true;
		}
	}

	/**
	 * Reports to {@link #startElement} and {@link #endElement} (namespace aware) the tags the pushed
	 * text completes since the last call. A document not yet complete is read up to where it ends.
	 */
	public void parsePending() throws CertStoreException {
		if (!pushTagEnded) {
			return;
		}
		pushTagEnded = false;
		int index = 0;
		XMLStreamReader reader = null;
		try {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			reader = factory.createXMLStreamReader(new StringReader(pushText.toString()));
			while (reader.hasNext()) {
				int event = reader.next();
				if (event != XMLStreamConstants.START_ELEMENT && event != XMLStreamConstants.END_ELEMENT) {
					continue;
				}
				if (index++ < pushReported) {
					continue;
				}
				pushReported++;
				String uri = reader.getNamespaceURI() == null ? "" : reader.getNamespaceURI();
				String prefix = reader.getPrefix() == null ? "" : reader.getPrefix();
				String qName = prefix.length() == 0 ? reader.getLocalName() : prefix + ":" + reader.getLocalName();
				if (event == XMLStreamConstants.START_ELEMENT) {
					startElement(uri, reader.getLocalName(), qName, reader.getAttributeCount() > 0);
				} else {
					endElement(uri, reader.getLocalName(), qName, false);
				}
			}
		} catch (javax.xml.stream.XMLStreamException ex) {
			javax.xml.stream.Location location = ex.getLocation();
			if (location != null && location.getCharacterOffset() >= 0 && location.getCharacterOffset() < pushText.length()) {
				reportError(new CertStoreException(222, "The pushed text is not well formed: " + ex.getMessage()));
			}
			// otherwise the text read so far ends inside the document: the rest comes with later text
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (javax.xml.stream.XMLStreamException ex) {
			}
		}
	}

	/**
	 * Forgets the pushed text.
	 */
	public void reset() {
		pushText.setLength(0);
		pushReported = 0;
		pushTagEnded = false;
	}

	/**
	 * An element of the pushed text starts.
	 */
	public void startElement(String uri, String localName, String qName, boolean hasAttributes) {
	}

	/**
	 * An element of the pushed text ends.
	 */
	public void endElement(String uri, String localName, String qName, boolean hasAttributes) {
	}

	/**
	 * Reports an error found in the pushed text.
	 */
	public void reportError(CertStoreException error) throws CertStoreException {
		throw error;
	}
}
