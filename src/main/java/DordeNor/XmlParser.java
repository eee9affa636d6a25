package DordeNor;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a script or an XML document into a tree of {@link OperationNode}s under
 * <code>root</code>, reporting each part to a {@link ParseHandler}. Elements keep the line
 * they start on. A lenient parse accepts several top-level elements and text around them.
 */
public class XmlParser {

	public OperationNode root = null;
	public OperationNode currentNode = null;

	private final ParseHandler handler;
	private final Object owner;
	private boolean lenient = false;
	private boolean stripWhitespace = false;
	private OperationNode.Document document = new OperationNode.Document(null, null);

	public XmlParser(ParseHandler handler, Object owner) {
		this.handler = handler;
		this.owner = owner;
	}

	public Object getOwner() {
		return owner;
	}

	public void setLenient(boolean lenient) {
		this.lenient = lenient;
	}

	public void setStripWhitespace(boolean strip) {
		this.stripWhitespace = strip;
	}

	/**
	 * Sets the script the text comes from, named in the nodes and in errors.
	 */
	public void setDocument(OperationNode.Document document) {
		this.document = document;
	}

	public void parseFile(String fileName) throws ServiceException {
		try {
			File f = new File(fileName);
			if (document.fileName == null) {
				document = new OperationNode.Document(f.getPath(), f.getAbsoluteFile().getParent());
			}
			parseText(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		} catch (java.io.IOException ex) {
			throw new ConfigException("rsb:parse", "Unable to read " + fileName + ": " + ex.getMessage());
		}
	}

	public void parse(String text) throws ServiceException {
		parseText(text);
	}

	public void parseText(String text) throws ServiceException {
		String body = text;
		if (body.startsWith("\uFEFF")) {
			body = body.substring(1);
		}
		if (lenient) {
			if (body.startsWith("<?xml")) {
				int end = body.indexOf("?>");
				body = end < 0 ? body : body.substring(end + 2);
			}
			body = "<script>" + body + "</script>";
		}
		final Builder builder = new Builder();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser sax = factory.newSAXParser();
			sax.parse(new InputSource(new StringReader(body)), builder);
		} catch (SAXParseException ex) {
			OperationNode at = new OperationNode(null, document);
			at.lineNumber = ex.getLineNumber();
			if (handler != null) {
				handler.onError(ex.getLineNumber(), ex.getMessage());
			}
			throw new ErrorWithLocation("rsb:parse", "The script is not well formed: " + ex.getMessage(), at);
		} catch (Exception ex) {
			throw new ConfigException("rsb:parse", ex.getMessage(), ex);
		}
	}

	private class Builder extends DefaultHandler {
		private Locator locator;
		private final StringBuilder text = new StringBuilder();

		@Override
		public void setDocumentLocator(Locator locator) {
			this.locator = locator;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) {
			flushText();
			OperationNode node = new OperationNode(qName, document);
			node.lineNumber = locator == null ? 0 : locator.getLineNumber();
			node.position = node.lineNumber;
			for (int i = 0; i < atts.getLength(); i++) {
				node.attributes.add(new XmlNode2(atts.getQName(i), atts.getValue(i)));
			}
			if (currentNode == null) {
				root = node;
			} else {
				currentNode.addChild(node);
			}
			currentNode = node;
			if (handler != null) {
				handler.onStartTag(qName);
				int colon = qName.indexOf(':');
				handler.onElement(colon < 0 ? "" : qName.substring(0, colon), node.getKeyword(), null, false);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			flushText();
			if (handler != null) {
				handler.onEndTag(qName);
			}
			currentNode = currentNode.getParent();
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		private void flushText() {
			if (text.length() == 0 || currentNode == null) {
				text.setLength(0);
				return;
			}
			String value = stripWhitespace ? text.toString().trim() : text.toString();
			text.setLength(0);
			if (value.trim().length() == 0) {
				return;
			}
			currentNode.appendText(value);
			if (handler != null) {
				handler.onText(value);
			}
		}
	}
}
