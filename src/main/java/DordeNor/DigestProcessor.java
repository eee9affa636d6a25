package DordeNor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads an XML document and either writes it out again event by event (mode 2, see {@link #process}) or
 * canonicalizes the parts the references of a signature point at (Canonical XML 1.0 or Exclusive
 * Canonicalization, see {@link #digestAll}) and passes the canonical text to {@link #updateDigest}.
 */
class DigestProcessor
{
	static final int START_ELEMENT = 1;
	static final int END_ELEMENT = 2;
	static final int CONTENT = 3;

	private static final Logger LOG = Logger.getLogger(DigestProcessor.class.getName());

	private AbortControl abortControl;
	private final Object owner;
	private String input = "";
	private String targetXPath = "";
	private int mode = 1;
	private int progress;
	private long processedBytes;
	private final StringBuilder output = new StringBuilder();
	private ElementContext current;
	private final Vector<SignatureReference> targets = new Vector<>();
	private SignatureReference currentReference;
	private final Map<String, Integer> elementCounts = new HashMap<>();

	public DigestProcessor(AbortControl abortControl, Object owner)
	{
		this.abortControl = abortControl;
		this.owner = owner;
	}

	public Object getOwner()
	{
		return owner;
	}

	/**
	 * The XML document to process.
	 */
	public void setInput(String xml)
	{
		input = xml == null ? "" : xml;
	}

	/**
	 * What the processor wrote when {@link #write} is not overridden: the document (mode 2) or the canonical
	 * text of the references.
	 */
	public String getOutput()
	{
		return output.toString();
	}

	public void setTargetXPath(String xpath)
	{
		targetXPath = xpath == null ? "" : xpath;
	}

	public String getTargetXPath()
	{
		return targetXPath;
	}

	/**
	 * 1 canonicalizes for digests, 2 writes the document through {@link #write}.
	 */
	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public AbortControl getAbortControl()
	{
		return abortControl;
	}

	public void setAbortControl(AbortControl abortControl)
	{
		this.abortControl = abortControl;
	}

	public int getProgress()
	{
		return progress;
	}

	public long getProcessedBytes()
	{
		return processedBytes;
	}

	protected void setProgress(int percent, int phase)
	{
		progress = percent;
		LOG.finest("Progress " + percent + "% (phase " + phase + ")");
	}

	protected void addProcessedBytes(long bytes, int phase)
	{
		processedBytes += bytes;
	}

	protected void log(String message)
	{
		LOG.fine(message);
	}

	protected void logInfo(String message)
	{
		LOG.info(message);
	}

	protected void logDebug(String message)
	{
		LOG.fine(message);
	}

	protected static String formatLog(String pattern, String argument)
	{
		return Messages.format(pattern, argument);
	}

	protected static String formatMessage(String pattern, int number)
	{
		return Messages.format(pattern, String.valueOf(number));
	}

	protected static String formatText(String pattern, String first, String second)
	{
		return Messages.format(pattern, first, second);
	}

	private void checkAbort()
	{
		if (abortControl != null && abortControl.isAbort())
			throw new CodedException(602, "The operation was aborted.");
	}

	/**
	 * Reads the document and reports each part to {@link #handleEvent}: the XML declaration and top-level
	 * parts as {@link #CONTENT}, start and end tags, text, comments and processing instructions.
	 */
	public void process()
	{
		Document document = parseDocument(input);
		processedBytes = 0;
		String trimmed = input.trim();
		if (trimmed.startsWith("<?xml"))
		{
			String declaration = trimmed.substring(0, trimmed.indexOf("?>") + 2);
			handleEvent(CONTENT, declaration + "\n", "", "", "");
		}
		for (Node child = document.getFirstChild(); child != null; child = child.getNextSibling())
			processNode(child, null);
		current = null;
		finish();
	}

	private void processNode(Node node, ElementContext parent)
	{
		checkAbort();
		switch (node.getNodeType())
		{
		case Node.ELEMENT_NODE:
			Element element = (Element) node;
			ElementContext context = new ElementContext(this, parent, element);
			StringBuilder attributes = new StringBuilder();
			NamedNodeMap map = element.getAttributes();
			for (int i = 0; i < map.getLength(); i++)
			{
				Node attribute = map.item(i);
				attributes.append(' ').append(attribute.getNodeName()).append("=\"")
						.append(escapeAttribute(attribute.getNodeValue())).append('"');
			}
			String tag = element.getTagName();
			String localName = element.getLocalName() == null ? tag : element.getLocalName();
			current = context;
			handleEvent(START_ELEMENT, "<" + tag + attributes + ">", localName, tag, attributes.toString());
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
				processNode(child, context);
			current = context;
			handleEvent(END_ELEMENT, "</" + tag + ">", localName, tag, "");
			current = parent;
			break;
		case Node.TEXT_NODE:
			handleEvent(CONTENT, escapeText(node.getNodeValue()), "", "", "");
			break;
		case Node.CDATA_SECTION_NODE:
			handleEvent(CONTENT, "<![CDATA[" + node.getNodeValue() + "]]>", "", "", "");
			break;
		case Node.COMMENT_NODE:
			handleEvent(CONTENT, "<!--" + node.getNodeValue() + "-->", "", "", "");
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			handleEvent(CONTENT, processingInstruction(node), "", "", "");
			break;
		default:
			break;
		}
	}

	/**
	 * One part of the document: text is the part as XML; for tags also the local and the qualified name and,
	 * for a start tag, the attributes as written. In mode 2 the text is written out.
	 */
	protected void handleEvent(int event, String text, String localName, String qName, String atts)
	{
		if (mode == 2)
			write(0, text);
	}

	/**
	 * Writes text of the output.
	 */
	protected void write(int percent, String text)
	{
		output.append(text);
	}

	/**
	 * Called when processing is finished.
	 */
	protected void finish()
	{
		targets.clear();
		currentReference = null;
	}

	/**
	 * The element being processed: the one whose start or end tag was reported last.
	 */
	public ElementContext getCurrentElement()
	{
		return current;
	}

	/**
	 * The depth of the current element; 1 for the document element.
	 */
	public int getDepth()
	{
		return current == null ? 0 : current.getDepth();
	}

	/**
	 * Adds the names of the namespace declarations ("xmlns", "xmlns:p") and xml:* attributes of the ancestors of
	 * the current element.
	 */
	protected void collectPrefixes(DigestBuffer names)
	{
		if (current == null)
			return;
		for (ElementContext context = current.getParent(); context != null; context = context.getParent())
			context.addPrefixes(names);
	}

	/**
	 * The value of the declaration ("xmlns", "xmlns:p") or xml:* attribute nearest the current element (the
	 * namespace URI of a declaration); only on the current element unless inherited. Empty when there is none.
	 */
	protected String resolvePrefix(String declaration, boolean inherited)
	{
		for (ElementContext context = current; context != null; context = inherited ? context.getParent() : null)
		{
			if (context.getElement().hasAttribute(declaration))
				return context.getElement().getAttribute(declaration);
		}
		return "";
	}

	/**
	 * The processor that references digest with.
	 */
	protected DigestProcessor getDigestInstance()
	{
		return this;
	}

	/**
	 * Makes the reference one of those the next {@link #digestAll} canonicalizes.
	 */
	void addReference(SignatureReference reference)
	{
		targets.add(reference);
	}

	/**
	 * Whether the reference is the one whose canonical text {@link #updateDigest} is reporting.
	 */
	boolean isCurrentReference(SignatureReference reference)
	{
		return currentReference == reference;
	}

	/**
	 * The number of elements that the reference with the URI selected in the last {@link #digestAll}.
	 */
	protected int countElements(String uri)
	{
		Integer count = elementCounts.get(uri == null ? "" : uri);
		return count == null ? 0 : count;
	}

	/**
	 * Canonicalizes what each reference points at (the whole document for an empty URI, the element with that
	 * Id for "#id" or "xpointer(id('id'))") after its transforms; every reference carries the
	 * enveloped-signature transform, so Signature elements are left out. Each reference's text goes to
	 * {@link #updateDigest}, then {@link #finish} is called.
	 */
	protected void digestAll()
	{
		Document document = parseDocument(input);
		elementCounts.clear();
		for (int i = 0; i < targets.size(); i++)
		{
			checkAbort();
			SignatureReference reference = targets.get(i);
			if (reference.isSkipped())
				continue;
			String uri = reference.getUri() == null ? "" : reference.getUri();
			Node apex = resolveReference(document, uri, reference.isUriAbsolute());
			if (apex == null)
			{
				elementCounts.put(uri, 0);
				continue;
			}
			String method = "C14N";
			String prefixes = "";
			String[] transforms = reference.getTransforms() == null ? new String[0] : reference.getTransforms().split(",", -1);
			String[] prefixLists = reference.getPrefixLists() == null ? new String[0] : reference.getPrefixLists().split(",", -1);
			for (int t = 0; t < transforms.length; t++)
			{
				String name = XmlSignatureBase.nameOf(XmlSignatureBase.TRANSFORMS, transforms[t].trim());
				if (name.startsWith("C14N") || name.startsWith("EXC_C14N"))
				{
					method = name;
					prefixes = transforms.length == prefixLists.length ? prefixLists[t] : "";
				}
				else if (name.length() > 0 && !name.equals("Enveloped"))
				{
					throw new CodedException(606, Messages.format("Unsupported transform: \"{0}\".", transforms[t]));
				}
			}
			if (!uri.startsWith("xpointer("))
				method = method.replace("_COMMENTS", "");
			int[] elements = new int[1];
			String text = canonicalize(apex, method, prefixes, true, true, elements);
			elementCounts.put(uri, elements[0]);
			currentReference = reference;
			Element element = apex instanceof Document ? ((Document) apex).getDocumentElement() : (Element) apex;
			updateDigest(elements[0], text, element.getTagName(),
					element.getNamespaceURI() == null ? "" : element.getNamespaceURI(),
					element.getPrefix() == null ? "" : element.getPrefix());
			currentReference = null;
		}
		finish();
	}

	/**
	 * Called each time a nodeset has been fully processed, with the number of its elements and its canonical
	 * text; keeps the text as the output.
	 */
	protected void updateDigest(int count, String target, String tagname, String namespace, String prefix)
	{
		output.append(target);
	}

	private static Node resolveReference(Document document, String uri, boolean absolute)
	{
		if (uri.length() == 0 || uri.equals("xpointer(/)"))
			return document;
		if (absolute)
			return null;
		String id = uri;
		if (id.startsWith("xpointer(id(") && id.endsWith("))"))
			id = id.substring(12, id.length() - 2).replace("'", "").replace("\"", "");
		return findById(document.getDocumentElement(), id);
	}

	private static Element findById(Element element, String id)
	{
		NamedNodeMap map = element.getAttributes();
		for (int i = 0; i < map.getLength(); i++)
		{
			Node attribute = map.item(i);
			String name = attribute.getLocalName() == null ? attribute.getNodeName() : attribute.getLocalName();
			if (name.equalsIgnoreCase("id") && id.equals(attribute.getNodeValue()))
				return element;
		}
		for (Element child : XPathParser.childElements(element))
		{
			Element found = findById(child, id);
			if (found != null)
				return found;
		}
		return null;
	}

	static Document parseDocument(String xml)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		}
		catch (Exception ex)
		{
			throw new CodedException(ex, 607, "The XML document is not well formed: " + ex.getMessage());
		}
	}

	/**
	 * Removes the text children that are only white space, in the whole subtree.
	 */
	static void removeWhitespace(Element element)
	{
		Node child = element.getFirstChild();
		while (child != null)
		{
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0)
				element.removeChild(child);
			else if (child.getNodeType() == Node.ELEMENT_NODE)
				removeWhitespace((Element) child);
			child = next;
		}
	}

	/**
	 * The canonical form of the node (a document or an element subtree) by the method ("C14N", "C14N_COMMENTS",
	 * "EXC_C14N", "EXC_C14N_COMMENTS" or their URIs). prefixes is the InclusiveNamespaces PrefixList of the
	 * exclusive methods; enveloped leaves out ds:Signature elements; keepWhitespace false leaves out text that
	 * is only white space. elements[0], when given, receives the number of elements written.
	 */
	static String canonicalize(Node apex, String method, String prefixes, boolean enveloped, boolean keepWhitespace, int[] elements)
	{
		String name = XmlSignatureBase.nameOf(XmlSignatureBase.CANONICALIZATION_METHODS, method);
		Canonicalizer c = new Canonicalizer();
		c.exclusive = name.startsWith("EXC_");
		c.comments = name.endsWith("_COMMENTS");
		c.enveloped = enveloped;
		c.keepWhitespace = keepWhitespace;
		if (prefixes != null)
		{
			for (String prefix : prefixes.trim().split("\\s+"))
			{
				if (prefix.length() > 0)
					c.inclusive.add(prefix.equals("#default") ? "" : prefix);
			}
		}
		if (apex.getNodeType() == Node.DOCUMENT_NODE)
		{
			boolean afterRoot = false;
			for (Node child = apex.getFirstChild(); child != null; child = child.getNextSibling())
			{
				int type = child.getNodeType();
				if (type == Node.ELEMENT_NODE)
				{
					c.element((Element) child, new HashMap<>(), new HashMap<>(), true);
					afterRoot = true;
				}
				else if (type == Node.PROCESSING_INSTRUCTION_NODE || (type == Node.COMMENT_NODE && c.comments))
				{
					if (afterRoot)
						c.out.append('\n');
					c.node(child, null, null);
					if (!afterRoot)
						c.out.append('\n');
				}
			}
		}
		else
		{
			Node parent = apex.getParentNode();
			c.element((Element) apex, inScopeNamespaces(parent instanceof Element ? (Element) parent : null), new HashMap<>(), true);
		}
		if (elements != null)
			elements[0] = c.elements;
		return c.out.toString();
	}

	private static Map<String, String> inScopeNamespaces(Element element)
	{
		Map<String, String> scope = new HashMap<>();
		List<Element> chain = new ArrayList<>();
		for (Node node = element; node instanceof Element; node = node.getParentNode())
			chain.add(0, (Element) node);
		for (Element e : chain)
			declarations(e, scope);
		return scope;
	}

	private static void declarations(Element element, Map<String, String> scope)
	{
		NamedNodeMap map = element.getAttributes();
		for (int i = 0; i < map.getLength(); i++)
		{
			String name = map.item(i).getNodeName();
			if (name.equals("xmlns"))
				scope.put("", map.item(i).getNodeValue());
			else if (name.startsWith("xmlns:"))
				scope.put(name.substring(6), map.item(i).getNodeValue());
		}
	}

	static String escapeText(String text)
	{
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);
			switch (ch)
			{
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '\r': sb.append("&#xD;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	static String escapeAttribute(String text)
	{
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);
			switch (ch)
			{
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\t': sb.append("&#x9;"); break;
			case '\n': sb.append("&#xA;"); break;
			case '\r': sb.append("&#xD;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	private static String processingInstruction(Node node)
	{
		String data = node.getNodeValue();
		return "<?" + node.getNodeName() + (data == null || data.length() == 0 ? "" : " " + data) + "?>";
	}

	private static boolean isSignature(Element element)
	{
		return XmlSignatureBase.DSIG_NS.equals(element.getNamespaceURI()) && "Signature".equals(element.getLocalName());
	}

	private static final class Canonicalizer
	{
		final StringBuilder out = new StringBuilder();
		final Set<String> inclusive = new LinkedHashSet<>();
		boolean exclusive;
		boolean comments;
		boolean enveloped;
		boolean keepWhitespace;
		int elements;

		void node(Node node, Map<String, String> scope, Map<String, String> rendered)
		{
			switch (node.getNodeType())
			{
			case Node.ELEMENT_NODE:
				element((Element) node, scope, rendered, false);
				break;
			case Node.TEXT_NODE:
			case Node.CDATA_SECTION_NODE:
				if (keepWhitespace || node.getNodeValue().trim().length() > 0)
					out.append(escapeText(node.getNodeValue()));
				break;
			case Node.COMMENT_NODE:
				if (comments)
					out.append("<!--").append(node.getNodeValue()).append("-->");
				break;
			case Node.PROCESSING_INSTRUCTION_NODE:
				out.append(processingInstruction(node));
				break;
			default:
				break;
			}
		}

		void element(Element element, Map<String, String> inherited, Map<String, String> rendered, boolean apex)
		{
			if (enveloped && isSignature(element))
				return;
			elements++;
			Map<String, String> scope = new HashMap<>(inherited);
			declarations(element, scope);
			List<Attr> attributes = new ArrayList<>();
			NamedNodeMap map = element.getAttributes();
			for (int i = 0; i < map.getLength(); i++)
			{
				Attr attribute = (Attr) map.item(i);
				String name = attribute.getName();
				if (!name.equals("xmlns") && !name.startsWith("xmlns:"))
					attributes.add(attribute);
			}
			if (apex && !exclusive)
			{
				for (Node node = element.getParentNode(); node instanceof Element; node = node.getParentNode())
				{
					NamedNodeMap parentMap = node.getAttributes();
					for (int i = 0; i < parentMap.getLength(); i++)
					{
						Attr attribute = (Attr) parentMap.item(i);
						if (attribute.getName().startsWith("xml:") && !hasAttribute(attributes, attribute.getName()))
							attributes.add(attribute);
					}
				}
			}
			Set<String> candidates;
			if (exclusive)
			{
				candidates = new LinkedHashSet<>();
				candidates.add(prefixOf(element.getTagName()));
				for (Attr attribute : attributes)
				{
					String prefix = prefixOf(attribute.getName());
					if (prefix.length() > 0)
						candidates.add(prefix);
				}
				for (String prefix : inclusive)
				{
					if (scope.containsKey(prefix))
						candidates.add(prefix);
				}
			}
			else
			{
				candidates = scope.keySet();
			}
			TreeMap<String, String> rendering = new TreeMap<>();
			for (String prefix : candidates)
			{
				if (prefix.equals("xml"))
					continue;
				String uri = scope.containsKey(prefix) ? scope.get(prefix) : "";
				String have = rendered.get(prefix);
				if (uri.length() == 0)
				{
					if (prefix.length() == 0 && have != null && have.length() > 0)
						rendering.put("", "");
				}
				else if (!uri.equals(have))
				{
					rendering.put(prefix, uri);
				}
			}
			attributes.sort((a, b) -> {
				String na = a.getNamespaceURI() == null ? "" : a.getNamespaceURI();
				String nb = b.getNamespaceURI() == null ? "" : b.getNamespaceURI();
				if (a.getName().startsWith("xml:"))
					na = "http://www.w3.org/XML/1998/namespace";
				if (b.getName().startsWith("xml:"))
					nb = "http://www.w3.org/XML/1998/namespace";
				int order = na.compareTo(nb);
				return order != 0 ? order : localNameOf(a).compareTo(localNameOf(b));
			});
			String tag = element.getTagName();
			out.append('<').append(tag);
			for (Map.Entry<String, String> declaration : rendering.entrySet())
			{
				out.append(declaration.getKey().length() == 0 ? " xmlns" : " xmlns:" + declaration.getKey())
						.append("=\"").append(escapeAttribute(declaration.getValue())).append('"');
			}
			for (Attr attribute : attributes)
				out.append(' ').append(attribute.getName()).append("=\"").append(escapeAttribute(attribute.getValue())).append('"');
			out.append('>');
			Map<String, String> childRendered = rendered;
			if (!rendering.isEmpty())
			{
				childRendered = new HashMap<>(rendered);
				childRendered.putAll(rendering);
			}
			for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
				node(child, scope, childRendered);
			out.append("</").append(tag).append('>');
		}

		private static boolean hasAttribute(List<Attr> attributes, String name)
		{
			for (Attr attribute : attributes)
			{
				if (attribute.getName().equals(name))
					return true;
			}
			return false;
		}

		private static String prefixOf(String qualifiedName)
		{
			int colon = qualifiedName.indexOf(':');
			return colon < 0 ? "" : qualifiedName.substring(0, colon);
		}

		private static String localNameOf(Attr attribute)
		{
			return attribute.getLocalName() == null ? attribute.getName() : attribute.getLocalName();
		}
	}
}
