package DordeNor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * An XML document held as a DOM tree, with a current element chosen by a path: <code>/[1]</code> is the
 * root element, <code>/[1]/[n]</code> its n-th child element (from 1) and <code>/[1]/name</code> its
 * first child element of that local name.
 */
public class XmlNode4 {

	private final Hashtable<String, String> configs = new Hashtable<String, String>();
	private Document document;
	private Element current;
	private String xpath = "/";

	/**
	 * Sets a setting given as <code>Name=Value</code>, or returns the value of <code>Name</code>.
	 */
	public String config(String setting) {
		int eq = setting.indexOf('=');
		if (eq < 0) {
			String v = configs.get(setting.toLowerCase());
			return v == null ? "" : v;
		}
		configs.put(setting.substring(0, eq).trim().toLowerCase(), setting.substring(eq + 1).trim());
		return "";
	}

	/**
	 * Parses the document (namespace aware); the root element becomes the current element.
	 */
	public void load(String xml) throws EngineRuntimeException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setExpandEntityReferences(false);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			document = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml == null ? "" : xml)));
			current = document.getDocumentElement();
			xpath = "/[1]";
		} catch (Exception ex) {
			throw new EngineRuntimeException("Invalid XML: " + ex.getMessage(), ex);
		}
	}

	public String getXPath() {
		return xpath;
	}

	/**
	 * Moves to the element of the path.
	 */
	public void setXPath(String path) throws EngineRuntimeException {
		Element e = find(path);
		if (e == null) {
			throw new EngineRuntimeException("The XML path " + path + " does not exist.");
		}
		current = e;
		xpath = path;
	}

	/**
	 * The elements the path names: a step <code>[n]</code> takes the n-th child element, a step
	 * <code>name</code> every child element of that local name (the first step starts at the root).
	 */
	public List<Element> findAll(String path) {
		List<Element> level = new ArrayList<Element>();
		if (document == null || path == null) {
			return level;
		}
		boolean first = true;
		for (String step : path.split("/")) {
			if (step.length() == 0) {
				continue;
			}
			List<Element> next = new ArrayList<Element>();
			List<Element> candidates = new ArrayList<Element>();
			if (first) {
				candidates.add(document.getDocumentElement());
			} else {
				for (Element e : level) {
					candidates.addAll(children(e));
				}
			}
			if (step.startsWith("[") && step.endsWith("]")) {
				int n = ConfigUtil.toInt(step.substring(1, step.length() - 1), 0);
				if (first) {
					if (n == 1) {
						next.add(document.getDocumentElement());
					}
				} else {
					for (Element e : level) {
						List<Element> c = children(e);
						if (n >= 1 && n <= c.size()) {
							next.add(c.get(n - 1));
						}
					}
				}
			} else {
				for (Element c : candidates) {
					if (localName(c).equals(step)) {
						next.add(c);
					}
				}
			}
			level = next;
			first = false;
		}
		return level;
	}

	private Element find(String path) {
		List<Element> all = findAll(path);
		return all.isEmpty() ? null : all.get(0);
	}

	private static List<Element> children(Element e) {
		List<Element> out = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				out.add((Element) n);
			}
		}
		return out;
	}

	private static String localName(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	private static String prefix(Node n) {
		return n.getPrefix() == null ? "" : n.getPrefix();
	}

	public String getName() {
		return localName(current);
	}

	public String getPrefix() {
		return prefix(current);
	}

	/**
	 * The text directly inside the current element, trimmed.
	 */
	public String getValue() {
		return textOf(current);
	}

	/**
	 * The text directly inside an element, trimmed.
	 */
	public static String textOf(Element e) {
		StringBuilder sb = new StringBuilder();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				sb.append(n.getNodeValue());
			}
		}
		return sb.toString().trim();
	}

	public int childCount() {
		return children(current).size();
	}

	private List<Attr> attributes() {
		List<Attr> out = new ArrayList<Attr>();
		NamedNodeMap map = current.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			out.add((Attr) map.item(i));
		}
		return out;
	}

	public int attributeCount() {
		return attributes().size();
	}

	public String attributeName(int index) {
		return localName(attributes().get(index));
	}

	public String attributePrefix(int index) {
		return prefix(attributes().get(index));
	}

	public String attributeValue(int index) {
		return attributes().get(index).getValue();
	}
}
