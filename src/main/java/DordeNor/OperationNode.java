package DordeNor;

import java.util.Vector;

/**
 * An element of a parsed script, with its attributes ({@link XmlNode2}), its child elements
 * and the text inside it. A keyword element holds the {@link ReplyHandler} made for it.
 */
public class OperationNode {

	/**
	 * The script a node was read from.
	 */
	public static class Document {
		public String fileName;
		public String workingDirectory;
		public int lineOffset = 0;

		public Document(String fileName, String workingDirectory) {
			this.fileName = fileName;
			this.workingDirectory = workingDirectory;
		}
	}

	public Vector attributes = new Vector();
	public Vector children = new Vector();
	public ReplyHandler element = null;
	public int position = 0;
	public int lineNumber = 0;
	public Document source;
	public Document document;
	public String includedScript = null;

	private final String tagName;
	private String text = null;
	private OperationNode parent = null;
	private OperationNode includedBy = null;
	private final Vector<OperationNode> includes = new Vector<OperationNode>();

	public OperationNode(String tagName, Document document) {
		this.tagName = tagName;
		this.source = document;
		this.document = document;
	}

	/**
	 * Returns the text inside the element, without that of its children.
	 */
	public String getText() {
		return text == null ? "" : text;
	}

	public void appendText(String value) {
		text = text == null ? value : text + value;
	}

	/**
	 * Returns the tag as written, with its prefix.
	 */
	public String getTagName() {
		return tagName;
	}

	public String getKeywordName() {
		return tagName;
	}

	/**
	 * Returns the tag without its prefix.
	 */
	public String getKeyword() {
		if (tagName == null) {
			return null;
		}
		int colon = tagName.indexOf(':');
		return colon < 0 ? tagName : tagName.substring(colon + 1);
	}

	/**
	 * Returns the value of the attribute with this name (prefix included), or null.
	 */
	public String getAttribute(String name) {
		for (int i = 0; i < attributes.size(); i++) {
			XmlNode2 a = (XmlNode2) attributes.get(i);
			if (a.getName().equalsIgnoreCase(name)) {
				return a.getValue();
			}
		}
		return null;
	}

	public void addChild(OperationNode child) {
		child.parent = this;
		children.add(child);
	}

	public OperationNode getParent() {
		return parent;
	}

	public OperationNode getRoot() {
		OperationNode n = this;
		while (n.parent != null) {
			n = n.parent;
		}
		return n;
	}

	public OperationNode getFirstChild() {
		return children.isEmpty() ? null : (OperationNode) children.get(0);
	}

	public OperationNode getNextSibling() {
		if (parent == null) {
			return null;
		}
		Vector siblings = parent.children;
		int i = siblings.indexOf(this) + 1;
		return i < siblings.size() ? (OperationNode) siblings.get(i) : null;
	}

	/**
	 * Records the root of a script that this node includes.
	 */
	public void linkInclude(OperationNode includedRoot) {
		if (!includes.contains(includedRoot)) {
			includes.add(includedRoot);
		}
	}

	public Vector<OperationNode> getIncludes() {
		return includes;
	}

	/**
	 * Records the node that includes the script this node is the root of.
	 */
	public void setIncludedBy(OperationNode node) {
		includedBy = node;
	}

	public OperationNode getIncludedBy() {
		return includedBy;
	}

	/**
	 * Whether the element has the name, with or without its prefix.
	 */
	public boolean hasName(String name) {
		return name.equals(tagName) || name.equals(getKeyword());
	}

	public int getChildCount() {
		return children.size();
	}

	public OperationNode getChild(int index) {
		return (OperationNode) children.get(index);
	}

	/**
	 * Returns the first child element with the name (see {@link #hasName}), or null.
	 */
	public OperationNode findChild(String name) {
		for (int i = 0; i < children.size(); i++) {
			if (getChild(i).hasName(name)) {
				return getChild(i);
			}
		}
		return null;
	}

	/**
	 * Returns the tag without its prefix.
	 */
	public String getLocalName() {
		return getKeyword();
	}

	/**
	 * Returns the namespace URI the prefix of the tag stands for, or "" if none is declared.
	 */
	public String getNamespace() {
		int colon = tagName == null ? -1 : tagName.indexOf(':');
		return resolveNamespace(colon < 0 ? "" : tagName.substring(0, colon));
	}

	/**
	 * Returns the namespace URI of an attribute of this element: "" when it has no prefix.
	 */
	public String getNamespace(XmlNode2 attribute) {
		return attribute.getPrefix().length() == 0 ? "" : resolveNamespace(attribute.getPrefix());
	}

	/**
	 * Returns the namespace URI declared for the prefix ("" for the default namespace) on this
	 * element or the nearest element around it, or "" if none is.
	 */
	public String resolveNamespace(String prefix) {
		String declaration = prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix;
		for (OperationNode n = this; n != null; n = n.parent) {
			String uri = n.getAttribute(declaration);
			if (uri != null) {
				return uri;
			}
		}
		return "";
	}
}
