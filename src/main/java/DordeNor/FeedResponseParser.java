package DordeNor;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads a feed (RSS) line by line: each <code>item</code> becomes a row of the context, its child
 * elements the attributes of the row; an <code>rsb:error</code> element gives the feed's error code
 * (its <code>code</code> attribute) and message (its text).
 */
public class FeedResponseParser
{
	private final RequestContext context;
	private final StringBuilder pending = new StringBuilder();
	private String errorCode;
	private String errorMessage;

	public FeedResponseParser(RequestContext context)
	{
		this.context = context;
	}

	public void parseLine(String line) throws ServiceException
	{
		pending.append(line).append('\n');
		int end;
		while ((end = pending.indexOf("</item>")) >= 0)
		{
			int start = pending.lastIndexOf("<item", end);
			String item = pending.substring(start, end + "</item>".length());
			pending.delete(0, end + "</item>".length());
			pushRow(parse(item));
		}
		int error = pending.indexOf("<rsb:error");
		int errorEnd = pending.indexOf("</rsb:error>");
		if (error >= 0 && errorEnd > error)
		{
			Element e = parse(pending.substring(error, errorEnd + "</rsb:error>".length()));
			errorCode = e.getAttribute("code");
			errorMessage = e.getTextContent();
			pending.setLength(0);
		}
	}

	private Element parse(String xml) throws ServiceException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		}
		catch (Exception e)
		{
			throw new ConfigException("rsb:remote_feed_call", "The feed is not well formed: " + e.getMessage());
		}
	}

	private void pushRow(Element item) throws ServiceException
	{
		ItemData row = context.getOutputItem();
		for (Node n = item.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				row.append(n.getNodeName(), n.getTextContent());
			}
		}
		context.pushOutput();
	}

	/**
	 * The error code the feed gave, or null.
	 */
	public String getErrorCode()
	{
		return errorCode;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}
}
