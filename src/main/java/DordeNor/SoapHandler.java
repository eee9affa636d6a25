package DordeNor;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads the records of an XML response. Each element at the repeat path is a record; with a record
 * path below it, each element at the record path is a record that also holds the values of the
 * repeat element outside the other record elements. A record holds the text of each leaf element
 * under its root by the path from the root with <code>/</code> as <code>_</code>
 * (<code>TransactionArray_Transaction_TransactionID</code>; attributes as <code>Total@currencyID</code>),
 * a repeated element giving several values; the values at the named absolute paths (read anywhere in
 * the response, e.g. the page number); the values at the value-map paths under a name; and the XML of
 * the aggregate elements under a name. Paths are matched on local names, ignoring case when lenient.
 * The records are handed to a {@link DataListener} with the operation's context: the values fill its
 * output row, which the listener pushes or marks complete. A multipart (XOP) response is read from its
 * XML part.
 */
public class SoapHandler {

	protected Request3 context;
	protected StringBuilder responseBuffer = new StringBuilder();
	protected Exception error = null;

	private DataListener listener;
	private String contentType;
	private boolean strict = false;
	private boolean lenient = false;
	private boolean allValues = true;
	private Hashtable paths = new Hashtable();
	private Hashtable aggregates = new Hashtable();
	private Hashtable valueMaps = new Hashtable();
	private String repeatPath = "/";
	private String recordPath = null;
	private ArrayList<ConfigSource> records = new ArrayList<ConfigSource>();

	public SoapHandler(Request3 context) {
		this.context = context;
	}

	public void setListener(DataListener listener) {
		this.listener = listener;
	}

	/**
	 * The Content-Type of the response: a multipart response is read from its XML part.
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * Whether a response that is not well-formed XML fails (else it gives no records).
	 */
	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	/**
	 * Whether paths are matched ignoring case.
	 */
	public void setLenient(boolean lenient) {
		this.lenient = lenient;
	}

	/**
	 * Sets the named absolute paths read into every record, the repeat path of the records and
	 * whether every leaf under a record is read (else only the named paths).
	 */
	public void setPaths(Hashtable paths, String repeatPath, boolean allValues) {
		this.paths = paths == null ? new Hashtable() : paths;
		this.repeatPath = repeatPath == null ? "/" : repeatPath;
		this.allValues = allValues;
	}

	/**
	 * The path (absolute, below the repeat path) of the elements that each make a record.
	 */
	public void setRecordPath(String recordPath) {
		this.recordPath = recordPath;
	}

	/**
	 * Paths (relative to the record) whose elements are kept as XML under a name.
	 */
	public void setAggregates(Hashtable aggregates) {
		this.aggregates = aggregates == null ? new Hashtable() : aggregates;
	}

	/**
	 * Absolute paths whose values inside a record are kept under a name.
	 */
	public void setValueMaps(Hashtable valueMaps) {
		this.valueMaps = valueMaps == null ? new Hashtable() : valueMaps;
	}

	/**
	 * Adds a block of the response; the records are read by {@link #finish()}.
	 */
	public void parse(String chunk) throws ConfigException {
		if (chunk != null) {
			responseBuffer.append(chunk);
		}
	}

	/**
	 * Reads the records of the whole response with the given repeat path and hands them on.
	 */
	public void parse(String xml, String path) throws ConfigException {
		this.repeatPath = path;
		responseBuffer.setLength(0);
		parse(xml);
		finish();
	}

	/**
	 * Reads the records of the response received so far and hands them on.
	 */
	public void finish() throws ConfigException {
		String text = responseBuffer.toString();
		responseBuffer.setLength(0);
		records = read(text);
		deliver();
	}

	/**
	 * The records of the last response.
	 */
	public ArrayList<ConfigSource> getRecords() {
		return records;
	}

	/**
	 * The request body {@link #invoke} sends; a subclass that builds requests gives it.
	 */
	public String toXml() throws ConfigException {
		return "";
	}

	/**
	 * Sends the request body ({@link #toXml()}) to the URL with the headers (POST, or GET with
	 * <code>useGet</code>), then reads the records of the answer at the path. An error answer is
	 * recorded ({@link #recordError}) and thrown.
	 */
	public void invoke(String url, Hashtable headers, String resultPath, boolean useGet) throws ConfigException {
		HttpRequestConfig http = new HttpRequestConfig(context.getSettings());
		http.setUrl(url);
		http.setContentType("text/xml; charset=utf-8");
		if (headers != null) {
			for (Enumeration e = headers.keys(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				http.setVariable(name, String.valueOf(headers.get(name)));
			}
		}
		HttpRequestEngine engine = new HttpRequestEngine(http);
		if (!useGet) {
			engine.setRequestBody(toXml());
		}
		try {
			engine.execute(useGet ? "GET" : "POST");
		} catch (ConfigException ex) {
			responseBuffer.setLength(0);
			responseBuffer.append(engine.getResponseText());
			error = ex;
			recordError(url);
			throw ex;
		} finally {
			engine.reset();
		}
		setContentType(engine.getContentType());
		String response = engine.getResponseText();
		responseBuffer.setLength(0);
		responseBuffer.append(response);
		error = null;
		recordError(url);
		if (error != null) {
			throw error instanceof ConfigException ? (ConfigException) error : new ConfigException("SoapHandler", error.getMessage(), error);
		}
		parse(response, resultPath);
	}

	/**
	 * Checks the response held in the response buffer for an error of the source; a subclass that knows
	 * the error form of its service sets {@link #error}.
	 */
	public void recordError(String source) {
	}

	public Exception getError() {
		return error;
	}

	/* ============================================================================================= */
	/* Reading.                                                                                      */
	/* ============================================================================================= */

	protected ArrayList<ConfigSource> read(String text) throws ConfigException {
		ArrayList<ConfigSource> out = new ArrayList<ConfigSource>();
		String xml = xmlPart(text);
		if (xml.trim().length() == 0) {
			return out;
		}
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setExpandEntityReferences(false);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())));
		} catch (Exception ex) {
			if (strict) {
				throw new ConfigException("SoapHandler", "The response is not valid XML: " + ex.getMessage(), ex);
			}
			return out;
		}

		Hashtable<String, String> pathValues = new Hashtable<String, String>();
		for (Enumeration e = paths.keys(); e.hasMoreElements();) {
			String p = (String) e.nextElement();
			List<Element> found = find(doc, steps(p));
			if (!found.isEmpty()) {
				pathValues.put((String) paths.get(p), text(found.get(0)));
			}
		}

		List<String> repeat = steps(repeatPath);
		List<String> record = recordPath == null ? null : steps(recordPath);
		List<Element> roots = find(doc, repeat);
		for (Element root : roots) {
			List<Element> parts = new ArrayList<Element>();
			if (record != null && record.size() > repeat.size()) {
				parts = below(root, record.subList(repeat.size(), record.size()));
			}
			if (parts.isEmpty()) {
				out.add(makeRecord(root, repeat, null, parts, pathValues));
			} else {
				for (Element part : parts) {
					out.add(makeRecord(root, repeat, part, parts, pathValues));
				}
			}
		}
		return out;
	}

	private ConfigSource makeRecord(Element root, List<String> rootSteps, Element part, List<Element> parts, Hashtable<String, String> pathValues) throws ConfigException {
		ConfigSource rec = new ConfigSource(root.getLocalName());
		if (allValues) {
			collect(rec, root, "", part, parts);
		}
		for (Enumeration e = valueMaps.keys(); e.hasMoreElements();) {
			String p = (String) e.nextElement();
			List<String> s = steps(p);
			if (s.size() > rootSteps.size() && startsWith(s, rootSteps)) {
				for (Element v : below(root, s.subList(rootSteps.size(), s.size()))) {
					if (part == null || !parts.contains(enclosing(v, parts)) || enclosing(v, parts) == part) {
						rec.append((String) valueMaps.get(p), text(v));
					}
				}
			}
		}
		for (Enumeration e = aggregates.keys(); e.hasMoreElements();) {
			String p = (String) e.nextElement();
			List<String> s = steps(p);
			if (startsWith(s, rootSteps)) {
				s = s.subList(rootSteps.size(), s.size());
			}
			for (Element v : below(root, s)) {
				rec.append((String) aggregates.get(p), serialize(v));
			}
		}
		for (String name : pathValues.keySet()) {
			rec.set(name, pathValues.get(name));
		}
		return rec;
	}

	/**
	 * Adds the leaf values and attributes under the element, leaving out the record elements other
	 * than the current one.
	 */
	private void collect(ConfigSource rec, Element e, String prefix, Element part, List<Element> parts) {
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			if (a.getName().startsWith("xmlns") || prefix.length() == 0) {
				continue;
			}
			rec.append(prefix + "@" + localName(a), a.getValue());
		}
		boolean leaf = true;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			leaf = false;
			Element c = (Element) n;
			if (part != null && c != part && parts.contains(c)) {
				continue;
			}
			collect(rec, c, prefix.length() == 0 ? localName(c) : prefix + "_" + localName(c), part, parts);
		}
		if (leaf && prefix.length() > 0) {
			rec.append(prefix, text(e));
		}
	}

	private static Element enclosing(Element e, List<Element> parts) {
		for (Node n = e; n != null; n = n.getParentNode()) {
			if (parts.contains(n)) {
				return (Element) n;
			}
		}
		return null;
	}

	private List<String> steps(String path) {
		List<String> out = new ArrayList<String>();
		if (path != null) {
			for (String s : path.split("/")) {
				if (s.length() > 0) {
					out.add(s);
				}
			}
		}
		return out;
	}

	private boolean same(String a, String b) {
		return lenient ? a.equalsIgnoreCase(b) : a.equals(b);
	}

	private boolean startsWith(List<String> s, List<String> prefix) {
		if (s.size() < prefix.size()) {
			return false;
		}
		for (int i = 0; i < prefix.size(); i++) {
			if (!same(s.get(i), prefix.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The elements at an absolute path (the first step names the document element).
	 */
	private List<Element> find(Document doc, List<String> steps) {
		List<Element> out = new ArrayList<Element>();
		Element root = doc.getDocumentElement();
		if (steps.isEmpty()) {
			out.add(root);
		} else if (same(localName(root), steps.get(0))) {
			out.addAll(below(root, steps.subList(1, steps.size())));
		}
		return out;
	}

	/**
	 * The elements at a path relative to an element.
	 */
	private List<Element> below(Element from, List<String> steps) {
		List<Element> level = new ArrayList<Element>();
		level.add(from);
		for (String step : steps) {
			List<Element> next = new ArrayList<Element>();
			for (Element e : level) {
				for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element && same(localName(n), step)) {
						next.add((Element) n);
					}
				}
			}
			level = next;
		}
		return level;
	}

	private static String localName(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	private static String text(Element e) {
		return e.getTextContent() == null ? "" : e.getTextContent().trim();
	}

	private static String serialize(Element e) throws ConfigException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(e), new StreamResult(w));
			return w.toString();
		} catch (Exception ex) {
			throw new ConfigException("SoapHandler", "Unable to write the element " + localName(e) + ": " + ex.getMessage(), ex);
		}
	}

	/**
	 * The XML of a response: the response itself, or the XML part of a multipart response.
	 */
	private String xmlPart(String text) {
		String t = text == null ? "" : text;
		boolean multipart = (contentType != null && contentType.toLowerCase().startsWith("multipart")) || t.trim().startsWith("--");
		if (!multipart) {
			return t;
		}
		String boundary = null;
		if (contentType != null) {
			for (String p : contentType.split(";")) {
				String q = p.trim();
				if (q.toLowerCase().startsWith("boundary=")) {
					boundary = q.substring(9).replace("\"", "");
				}
			}
		}
		if (boundary == null) {
			String first = t.trim();
			int eol = first.indexOf('\n');
			boundary = (eol < 0 ? first : first.substring(0, eol)).trim().substring(2);
		}
		for (String part : t.split(java.util.regex.Pattern.quote("--" + boundary))) {
			int body = part.indexOf("\r\n\r\n");
			int skip = 4;
			if (body < 0) {
				body = part.indexOf("\n\n");
				skip = 2;
			}
			if (body < 0) {
				continue;
			}
			String content = part.substring(body + skip).trim();
			if (content.startsWith("<")) {
				return content;
			}
		}
		return "";
	}

	/* ============================================================================================= */
	/* Handing the records on.                                                                       */
	/* ============================================================================================= */

	private void deliver() throws ConfigException {
		if (listener == null) {
			return;
		}
		try {
			listener.onColumns(columns());
			for (ConfigSource rec : records) {
				if (context.isStopped()) {
					break;
				}
				ItemData item = context.getOutputItem();
				item.clear();
				item.setComplete(false);
				item.copyFrom(rec, false);
				RequestParams view = context.createCall(item, new RequestContext.RowHandler() {
					@Override
					public void onRow(ItemData row) throws ServiceException {
						context.writeItem(row);
					}
				});
				view.outputItem = item;
				listener.onRecord(view);
				if (item.isComplete()) {
					item.setComplete(false);
					context.writeItem(item);
				}
			}
		} catch (ConfigException ex) {
			throw ex;
		} catch (ServiceException ex) {
			throw new ConfigException(ex.getSource(), ex.getMessage(), ex);
		}
	}

	private ArrayList<ConfigSource> columns() {
		ArrayList<ConfigSource> out = new ArrayList<ConfigSource>();
		Hashtable[] maps = { paths, valueMaps, aggregates };
		for (Hashtable m : maps) {
			for (Enumeration e = m.keys(); e.hasMoreElements();) {
				String p = (String) e.nextElement();
				ConfigSource c = new ConfigSource("column");
				c.set("name", (String) m.get(p));
				c.set("xpath", p);
				out.add(c);
			}
		}
		return out;
	}
}
