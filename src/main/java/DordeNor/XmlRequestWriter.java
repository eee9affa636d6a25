package DordeNor;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Builds an XML document from values set at paths: <code>Root/Child/Leaf</code> sets the text of an
 * element, made with its parents when missing; <code>Name[k]</code> is the k-th (from 0) element of that
 * name under its parent; <code>Path@attr</code> sets an attribute.
 */
public class XmlRequestWriter {

	private final Document document;

	public XmlRequestWriter() throws ConfigException {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception ex) {
			throw new ConfigException("XmlRequestWriter", "Unable to create an XML document: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Sets the text at the path.
	 */
	public void setValue(String path, String value) throws ConfigException {
		setValue(path, value, false);
	}

	/**
	 * Sets the value at the path: text, or with <code>xml</code> an XML fragment put inside the element.
	 * A null value sets nothing.
	 */
	public void setValue(String path, String value, boolean xml) throws ConfigException {
		if (value == null) {
			return;
		}
		String attr = null;
		String elementPath = path;
		int at = path.lastIndexOf('@');
		if (at >= 0 && path.indexOf('/', at) < 0) {
			attr = path.substring(at + 1);
			elementPath = path.substring(0, at);
		}
		Element e = element(elementPath);
		if (attr != null) {
			e.setAttribute(attr, value);
		} else if (xml) {
			appendFragment(e, value);
		} else {
			e.setTextContent(value);
		}
	}

	/**
	 * Puts an XML fragment (or, at an attribute path, a value) at the path.
	 */
	public void add(String path, String xml) throws ConfigException {
		setValue(path, xml, true);
	}

	private Element element(String path) throws ConfigException {
		Element current = null;
		for (String step : path.split("/")) {
			if (step.length() == 0) {
				continue;
			}
			String name = step;
			int index = 0;
			int open = step.indexOf('[');
			if (open > 0 && step.endsWith("]")) {
				name = step.substring(0, open);
				index = ConfigUtil.toInt(step.substring(open + 1, step.length() - 1), 0);
			}
			if (current == null) {
				Element root = document.getDocumentElement();
				if (root == null) {
					root = document.createElement(name);
					document.appendChild(root);
				} else if (!root.getNodeName().equals(name)) {
					throw new ConfigException("XmlRequestWriter", "The path " + path + " does not start at the root element " + root.getNodeName() + ".");
				}
				current = root;
				continue;
			}
			Element found = null;
			int seen = 0;
			for (Node n = current.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && n.getNodeName().equals(name) && seen++ == index) {
					found = (Element) n;
					break;
				}
			}
			while (found == null) {
				Element created = document.createElement(name);
				current.appendChild(created);
				if (seen++ == index) {
					found = created;
				}
			}
			current = found;
		}
		if (current == null) {
			throw new ConfigException("XmlRequestWriter", "The path " + path + " names no element.");
		}
		return current;
	}

	private void appendFragment(Element e, String xml) throws ConfigException {
		try {
			Document frag = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader("<fragment>" + xml + "</fragment>")));
			for (Node n = frag.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
				e.appendChild(document.importNode(n, true));
			}
		} catch (Exception ex) {
			throw new ConfigException("XmlRequestWriter", "The value is not valid XML: " + ex.getMessage(), ex);
		}
	}

	/**
	 * The document, with its XML declaration.
	 */
	@Override
	public String toString() {
		if (document.getDocumentElement() == null) {
			return "";
		}
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(document), new StreamResult(w));
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + w.toString();
		} catch (Exception ex) {
			throw new IllegalStateException("Unable to write the XML document: " + ex.getMessage(), ex);
		}
	}
}
