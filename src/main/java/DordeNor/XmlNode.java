package DordeNor;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Children form a doubly linked list through prevSibling and nextSibling, with firstChild,
 * lastChild and childCount kept in step. childCache must be cleared whenever the links change.
 */
public class XmlNode extends BaseTreeNode {

	private XmlNode parent, prevSibling, nextSibling, firstChild, lastChild;
	private NodeName nameInfo;
	private boolean isRoot;
	private Vector childCache;
	private int childCount;
	
	Vector aliases = new Vector(); // XmlNamespace values
	Vector attributes = new Vector(); // XmlNode2 values
	String text;

	int position, endPosition; // For saving & replacing text values
	int length, endLength;

	/**
	 * The root node has no parent, empty name info and empty text.
	 */
	public XmlNode() {
		nameInfo = new NodeName();
		isRoot = true;
		text = "";
	}

	XmlNode(XmlNode parentNode, NodeName name, Vector newAttributes, Vector newAliases, int textPosition, int textLength) {
		parent = parentNode;
		nameInfo = name;
		isRoot = false;
		attributes = newAttributes;
		aliases = newAliases;
		position = textPosition;
		length = textLength;
		text = "";
	}

	/**
	 * Node name
	 * 
	 * @return String
	 */
	public String getName() {
		return nameInfo.name;
	}

	/**
	 * Get the path from the root.
	 * @return String
	 */
	public String getPath()
	{
		String pathname = "";
		if (parent!=null){
			pathname = parent.getPath(); 
		}
		return pathname + "/"+ getName();
	}
	
	/**
	 * Get parent node reference.
	 * 
	 * @return XmlNode
	 */
	public XmlNode getParent() {
		return parent;
	}

	/**
	 * Get number of sub-elements.
	 * 
	 * @return int
	 */
	public int getChildCount() {
		return childCount;
	}

	public Vector getChildren()
	{
		// The cached Vector itself is returned. It is rebuilt only after an insertion clears it.
		if (childCache == null) {
			this.childCache = new Vector(childCount);
			XmlNode sibling = this.firstChild;
			while (sibling != null) {
				this.childCache.add(sibling);
				sibling = sibling.nextSibling;
			}
		}
		return this.childCache;
	}

	/**
	 * Resolve namespace alias.
	 * 
	 * @param name
	 * @return String
	 */
	public String resolveAlias(String name) {
		for (int index = 0; index < aliases.size(); index++) {
			XmlNamespace alias = (XmlNamespace) aliases.get(index);
			if (alias.getPrefix().equals(name) || alias.getUri().equals(name))
				return alias.getUri();
		}
		// Searches ancestors up to the root, matching on prefix or URI. An empty string means
		// nothing matched.
		return (parent != null) ? parent.resolveAlias(name) : "";
	}

	/**
	 * Internal node selection. To select tree nodes by XPath-like expressions.
	 * 
	 * @param tokens
	 * @param update
	 * @return XmlNode
	 */
	public XmlNode select(StringTokenizer tokens, boolean update) {
		// Each token is ".", "..", a name, or a name with [n], [@attr=value], [last()-n] or a
		// "prefix:" part. In update mode only this node is checked and returned. Later tokens are
		// resolved in read mode from it.
		XmlNode node = null;
		String child = tokens.nextToken();

		if (child.equals("."))
			node = this;
		else if (child.equals(".."))
			node = parent;
		else {
			int leftIndex;
			int index = 0, count = 0;
			String option = ""; // condition
			// remove child named indexer
			if ((leftIndex = child.indexOf("[")) > -1) {
				// A "[" with no closing "]" throws StringIndexOutOfBoundsException.
				option = child.substring(leftIndex + 1, child.indexOf("]", leftIndex)).trim();
				child = child.substring(0, leftIndex).trim();
			}
			// check namespace
			if ((leftIndex = child.indexOf(":")) != -1) {
				String namalias = resolveAlias(child.substring(0, leftIndex).trim());
				if (namalias.length() == 0)
					return null; // alias undefined
				if (!namalias.endsWith("/"))
					namalias += "/";
				// E.g. "a:item" with a bound to "urn:x" becomes "urn:x/item".
				child = namalias + child.substring(leftIndex + 1).trim();
			}
			if (update) // WRITE mode
			{
				if (!(child.length() == 0 || matchesName(child))) // not matched in current namespace
					return null;
			}
			// have condition filter
			if (option.length() > 0 && (firstChild != null || update)) {
				if (isDigits(option)) // index-based
				{
					// Indexes are 1-based and checked against all children, not only the named
					// ones. An index past the last named match leaves node null.
					count = parseNumber(option);
					if (firstChild == null && update) {
						if (count != 1)
							return null;
					} else if (count < 1 || count > childCount)
						return null;
					else if (!update) // READ mode : not update mode
					{
						if (child.length() != 0) // named child, find from sub-nodes group
						{
							XmlNode subNode = firstChild;
							while (subNode != null) {
								// The decrement and the zero test both run for each sibling, so
								// the loop stops on the count-th match.
								if (subNode.matchesName(child))
									count--;
								if (count == 0)
									break;
								subNode = subNode.nextSibling;
							}
							node = subNode;
						} else
							node = (XmlNode) getChildren().get(count - 1); // children
					} else if (count != 1) // update mode:can update first
						return null;
				} else if (option.startsWith("@")) {
					String attname = "";

					String attvalue = null;
					// Requires a name before "=". E.g. "@id='7'" gives attname id and attvalue 7.
					// Without "=", attvalue stays null and any value matches.
					if ((index = option.indexOf("=", 1)) > 1) {
						attname = option.substring(1, index).trim();
						index++;
						int limit = option.length() - 1;
						char domark = option.charAt(limit);
						// strip off leading quotes
						if (domark == '"' || domark == '\'') {
							while (index < limit && option.charAt(index) == domark)
								index++;
						}
						domark = option.charAt(limit);
						// strip off trailing quotes
						if (domark == '"' || domark == '\'') {
							while (limit >= index && option.charAt(limit) == domark)
								limit--;
						}
						attvalue = option.substring(index, limit + 1).trim();
					} else
						attname = option.substring(1).trim();
					if (!update) // READ mode : not update mode
					{
						XmlNode subNode = firstChild;
						while (subNode != null) {
							if (subNode.matchesName(child)) {
								// find sub-node which has attribute
								if (subNode.hasAttribute(attname, attvalue)) {
									node = subNode;
									break;
								}
							}
							subNode = subNode.nextSibling;
						}
					} else if (!hasAttribute(attname, attvalue))
						return null;
				}
				// locate last node: LAST()
				else if (option.startsWith("last()")) {
					// "last()-2" skips two matches from the end; count 0 means the last match.
					// "last()-" with nothing after it acts like "last()", since an empty suffix
					// parses as 0.
					if ((index = option.indexOf("-")) > -1) {
						String countPlaces = option.substring(index + 1).trim();
						if (!isDigits(countPlaces))
							return null;
						count = parseNumber(countPlaces);
					}
					XmlNode subNode = lastChild;
					while (subNode != null) {
						if (subNode.matchesName(child)) {
							if (count == 0)
								break;
							count--;
						}
						subNode = subNode.prevSibling;
					}
					node = subNode;
				} else
					return null;
			} else if (!update) // no condition: first matching sub-node
			{
				XmlNode subNode = firstChild;
				while (subNode != null) {
					if (subNode.matchesName(child))
						break;
					subNode = subNode.nextSibling;
				}
				node = subNode;
			}
		}
		if (update)
			node = this; // WRITE mode, anyway, return self
		if (tokens.hasMoreTokens() && node != null)
			return node.select(tokens, false); // READ mode , forward to next token
		return node;
	}

	public boolean matchesName(String match) {
		// An empty name or "*" matches any node.
		if (match.length() == 0 || match.equals("*"))
			return true;
		return nameInfo.matches(match);
	}

	// 0-9
	private static boolean isDigits(String word) {
		// An empty word counts as digits.
		for (int i = 0; i < word.length(); i++) {
			if (!Character.isDigit(word.charAt(i)))
				return false;
		}
		return true;
	}

	// Extract decimal numbers without sign.
	private static int parseNumber(String word) {
		// No sign and no overflow check: values past Integer.MAX_VALUE wrap around.
		int value = 0;
		for (int index = 0; index < word.length(); index++)
			value = value * 10 + (word.charAt(index) - '0');
		return value;
	}

	/**
	 * Determine whether the attribute is present.
	 * 
	 * @param AttrName , AttrValue
	 * @return boolean
	 */
	public boolean hasAttribute(String AttrName, String AttrValue) {
		// "p:name" only matches attributes with prefix p. Without a prefix any prefix matches. A
		// null value matches any value.
		String space = "";
		int index = AttrName.indexOf(":");
		if (index >= 0) {
			space = AttrName.substring(0, index);
			AttrName = AttrName.substring(index + 1);
		}
		for (index = 0; index < attributes.size(); index++) {
			XmlNode2 attrib = (XmlNode2) attributes.elementAt(index);
			if (space.length() <= 0 || attrib.getPrefix().equals(space)) {
				if (attrib.getLocalName().equals(AttrName) && (AttrValue == null || attrib.getValue().equals(AttrValue)))
					return true;
			}
		}
		return false;
	}

	/**
	 * Insert node as child.
	 * 
	 * @param node
	 */
	public void addChild(XmlNode node) {
		node.parent = this;
		insertAfter(lastChild, node);
	}

	/**
	 * Insert node as sibling.
	 * 
	 * @param insertionPoint
	 * @param newNode
	 */
	private void insertAfter(XmlNode insertionPoint, XmlNode newNode) {
		// childCount is incremented on both paths.
		childCount++;
		// When the list is empty or no insertion point is given, the node goes to the head, so
		// insertAfter(null, n) prepends.
		if (firstChild != null && lastChild != null && insertionPoint != null) {
			XmlNode nextNode = insertionPoint.nextSibling;
			insertionPoint.nextSibling = newNode;
			newNode.prevSibling = insertionPoint;
			newNode.nextSibling = nextNode;
			if (nextNode == null) {
				lastChild = newNode;
			}
			this.childCache = null;
		} else
			linkFirst(newNode);
	}

	/**
	 * Link the first sub-node.
	 * 
	 * @param newHead XmlNode
	 */
	private void linkFirst(XmlNode newHead) {
		if (firstChild == null) // first insert this
		{
			this.lastChild = newHead;
			firstChild = newHead;
			newHead.nextSibling = null;
			newHead.prevSibling = null;
		} else {
			newHead.nextSibling = firstChild;
			firstChild.prevSibling = newHead;
			firstChild = newHead;
		}
		this.childCache = null;
	}

	/**
	 * Find sub-node.
	 * 
	 * @param node
	 * @return XmlNode
	 */
	public XmlNode findChild(String node) {
		XmlNode sibling = firstChild;
		while (sibling != null) {
			if (sibling.matchesName(node))
				return sibling;
			sibling = sibling.nextSibling;
		}
		return null;
	}

	/**
	 * Access node address by index.
	 * 
	 * @param index
	 * @return XmlNode
	 */
	public XmlNode childAt(int index) {
		// Zero-based. An index past the end returns null, and a negative index returns the first
		// child.
		XmlNode sibling = firstChild;
		while (index-- > 0 && sibling != null) {
			sibling = sibling.nextSibling;
		}
		return sibling;
	}

	/**
	 * Get text value.
	 * 
	 * @return String
	 */
	public String getText() {
		return text.toString();
	}

	public void setText( String val ) {
		text = val;
	}

	/**
	 * Shallow copy of this node.
	 * 
	 * @return Object
	 * @throws CloneNotSupportedException
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
