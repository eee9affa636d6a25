/*
 * Represents one node of a tree that is queried by slash-separated paths. Children form a doubly
 * linked sibling list from firstChild to lastChild. Every insert and removal keeps childCount and
 * a cached Vector of the children in step with that list. The node's name parts live in a
 * QualifiedName that several nodes may share: reads use it directly, while setters call
 * ensureProperties to take a private copy first. select splits a path on "/", and resolveStep
 * consumes one step per call. Each step matches children by name and an optional [n],
 * [@name=value] or [last()-k] filter, then recurses on the match for the remaining steps.
 */
package DordeNor;

import java.util.StringTokenizer;
import java.util.Vector;

public class XPathNode extends BaseObject implements Cloneable
{
  /**
   * Constructor for XPathNode with all details.
   * 
   * @param parent The parent node
   * @param namespace Namespace
   * @param localName Local Name
   * @param prefix Prefix
   * @param text Text String
   * @param filters List of filters
   * @param attrs List of attributes
   * @param lineNumber line number 
   * @param col column 
   */
  public XPathNode(XPathNode parent, String namespace, String localName,
                   String prefix, String text, Vector filters, Vector attrs,
                   int lineNumber, int col)
  {
    // The text argument goes into the QualifiedName, while the raw text returned by describe
    // starts empty. The filter and attribute vectors are stored as given.
    this.parent = parent;
    this.ownsProperties = true;
    this.properties = new QualifiedName(prefix, text, namespace, localName);
    this.filters = filters;
    this.attributes = attrs;
    this.line = lineNumber;
    this.column = col;
    this.text = "";
  }

  /**
   * Constructor for XPathNode
   */
  public XPathNode()
  {
    // The vectors start empty so getAttribute and matchesFilter can loop over them without null
    // checks.
    this.attributes = new Vector();
    this.filters = new Vector();
    this.properties = new QualifiedName();
    this.ownsProperties = true;
    this.text = "";
  }

  /**
   * Helper constructor for XPathNode with shared properties
   */
  XPathNode(XPathNode parent, QualifiedName properties,
            Vector filters, Vector attributes,
            int lineNumber, int col)
  {
    // The QualifiedName is shared with the caller, so ownsProperties starts false and the first
    // setter copies it before making any change.
    this.parent = parent;
    this.properties = properties;
    this.ownsProperties = false;
    this.filters = filters;
    this.attributes = attributes;
    this.line = lineNumber;
    this.column = col;
    this.text = "";
  }

  public String getLocalName()
  {
    // The getters read properties directly and never copy, so on a shared QualifiedName they see
    // what the other sharers see.
    return this.properties.localName;
  }

  public String getNamespace()
  {
    return this.properties.namespace;
  }

  public void setNamespace(String value)
  {
    // This goes through ensureProperties, so a shared name is copied before the change and the
    // other nodes keep the old value.
    ensureProperties().namespace = value;
  }

  public String getText()
  {
    return this.properties.text;
  }

  public String getPrefix()
  {
    return this.properties.prefix;
  }

  public void setText(String value)
  {
    // This sets the name's text in the QualifiedName, not the raw text read by describe and
    // written by setRawText.
    ensureProperties().setText(value);
  }

  /**
   * Returns the node path.
   */
  public String getPath()
  {
    // The path is built by recursing to the root and joining local names: a root "a" with a child
    // "b" gives "/a/b" for the child.
    String ans = "";
    if (this.parent != null)
      ans = this.parent.getPath();
    return (ans + "/" + this.getLocalName());
  }

  public int getLength()
  {
    return this.childCount;
  }

  public XPathNode getFirstChild()
  {
    return this.firstChild;
  }

  public XPathNode getNextSibling()
  {
    return this.nextSibling;
  }

  public XPathNode getParent()
  {
    return this.parent;
  }

  QualifiedName ensureProperties()
  {
    // The node copies its name parts only when they are shared or missing; after that, this node
    // owns them and later setters change them in place.
    if (this.properties == null || !this.ownsProperties)
    {
      this.properties = new QualifiedName(this.properties);
      this.ownsProperties = true;
    }
    return properties;
  }

  public void reset(String namespace, String prefix, String localName)
  {
    // This replaces the name parts with a new object, dropping any sharing without copying.
    this.properties = new QualifiedName(namespace, prefix, localName);
    this.ownsProperties = true;
  }

  public int getChildCount()
  {
    return this.childCount;
  }

  /**
   * Returns the list of children.
   */
  public Vector getChildren()
  {
    // The list is built once by walking the sibling chain and reused until a change to the list
    // sets the cache back to null. The Vector returned is the cache itself.
    if (this.cachedChildren == null)
    {
      this.cachedChildren = new Vector(this.childCount);
      XPathNode temp = this.firstChild;
      while (temp != null)
      {
        this.cachedChildren.add(temp);
        temp = temp.nextSibling;
      }
    }
    return this.cachedChildren;
  }

  /**
   * Returns the attribute for the given name
   */
  public String getAttribute(String key)
  {
    // An attribute matches when the key equals either its name or its value, and the value is
    // returned in both cases. The search climbs through ancestors and gives "" at the root. The
    // attributes Vector must hold AttributeEntry objects.
    for (int i = 0; i < this.attributes.size(); i++)
    {
      AttributeEntry att = (AttributeEntry) this.attributes.get(i);
      if (att.getName().equals(key) || att.getValue().equals(key))
      {
        return att.getValue();
      }
    }

    if (this.parent != null)
    {
      return this.parent.getAttribute(key);
    }
    return "";
  }

  /**
   * Returns the matching existing node in the descendant trail,
   * described by the path parameter.
   */
  public XPathNode select(String path)
  {
    // Consecutive slashes produce no empty steps, but a path with no step at all makes nextToken
    // throw NoSuchElementException.
    return resolve(new StringTokenizer(path, "/"));
  }

  public XPathNode resolve(StringTokenizer path)
  {
    return resolveStep(path, false);
  }

  /**
   * Resolve the xpath described by path in the hierarchy from this node.
   * Indicate whether a "simple" path is to be resolved. A simple
   * path is in relation to this node in the absolute hierarchy.
   * That is, the sequence of steps are all matched against the
   * current node and the matching node is returned with no side
   * effects to the hierarchy below this node.
   *
   * @param path the collection of nodes in the given path.
   * @param simple indicate whether to do simple resolution of a path.
   */
  public XPathNode resolveStep(StringTokenizer path, boolean simple)
  {
    XPathNode foundNode = null;

    // Each call consumes exactly one step, and the rest of the tokenizer is passed on to the next
    // node.
    String newPath = path.nextToken();

    if (newPath.equals("."))
    {
      foundNode = this;
    }
    else if (newPath.equals(".."))
    {
      // At the root, ".." yields null, which ends the resolution.
      foundNode = this.parent;
    }
    else
    {
      int filterBegin = 0;
      int filterEnd = 0;
      String filter = "";

      // A step such as "item[2]" is split into the name "item" and the filter "2". Any "[" must
      // have a closing "]" after it.
      filterBegin = newPath.indexOf("[");
      if (filterBegin > -1)
      {
        filterEnd = newPath.indexOf("]", filterBegin);
        filter = newPath.substring(filterBegin + 1, filterEnd).trim();
        newPath = newPath.substring(0, filterBegin).trim();
      }

      // A "p:item" step looks up an attribute keyed p through the ancestors and puts its value in
      // front. A value of "base" turns the step into "base/item", and a missing attribute makes
      // the whole resolution null.
      filterBegin = newPath.indexOf(":");
      if (filterBegin != -1)
      {
        String key = newPath.substring(0, filterBegin).trim();
        String aPath = getAttribute(key);

        if (aPath.length() == 0)
          return null;
        if (!aPath.endsWith("/"))
          aPath += "/";
        newPath = aPath + newPath.substring(filterBegin + 1).trim();
      }

      // in a simple resolution the step has to match this node
      if (simple && newPath.length() > 0 && !matchesName(newPath))
      {
        return null;
      }

      // With no children and no simple resolution, the filter is never read and the search below
      // finds nothing.
      if (filter.length() > 0 && (this.firstChild != null || simple))
      {
        if (isDigits(filter))
        {
          int node = parseIndex(filter);
          // A node without children can only stand as position 1 of itself.
          if (this.firstChild == null && simple)
          {
            if (node != 1)
            {
              return null;
            }
          }
          else if (node < 1 || node > this.childCount)
          {
            // The range check counts all children, not only the ones whose name matches.
            return null;
          }
          else if (!simple)
          {
            // For a named step the node counts down on each name match. For "item[2]", the second
            // child named item is returned, or null if fewer exist.
            if (newPath.length() != 0)
            {
              foundNode = this.firstChild;
              while (foundNode != null)
              {
                if (foundNode.matchesName(newPath))
                {
                  --node;
                }
                if (node == 0)
                  break;
                foundNode = foundNode.nextSibling;
              }
            }
            else
            {
              // An unnamed step such as "[3]" picks the third child by position; the 1-based index
              // maps to the 0-based Vector.
              foundNode = (XPathNode) getChildren().get(node - 1);
            }
          }
          else if (node != 1)
          {
            // In a simple resolution with children, this node can only be position 1.
            return null;
          }
        }
        else if (filter.startsWith("@"))
        {
          String attrName = "";
          String attrValue = "";
          int attrEnd = 0;

          // "@id='7'" gives the name id and the value 7. "@id" without "=" gives the name id with
          // an empty value.
          attrEnd = filter.indexOf("=", 1);

          if (attrEnd > 1)
          {
            attrName = filter.substring(1, attrEnd).trim();
            filterBegin = attrEnd + 1;
            filterEnd = filter.length() - 1;

            // The quote found at the end is stripped from both ends, as many times as it repeats.
            // A leading quote of the other kind stays part of the value.
            char cquot = filter.charAt(filterEnd);
            if (cquot == '"' || cquot == '\'')
            {
              while (filter.charAt(filterBegin) == cquot)
              {
                filterBegin++;
              }
            }

            cquot = filter.charAt(filterEnd);
            if (cquot == '"' || cquot == '\'')
            {
              while (filter.charAt(filterEnd) == cquot)
              {
                filterEnd--;
              }
            }

            attrValue = filter.substring(filterBegin, filterEnd + 1).trim();
          }
          else
          {
            attrName = filter.substring(1).trim();
          }

          // The test runs against the filters Vector through matchesFilter, not against the
          // attributes Vector.
          if (!simple)
          {
            foundNode = this.firstChild;
            while (foundNode != null)
            {
              if (foundNode.matchesName(newPath) &&
                  foundNode.matchesFilter(attrName, attrValue))
                break;
              foundNode = foundNode.nextSibling;
            }
          }
          else if (!matchesFilter(attrName, attrValue))
          {
            return null;
          }
        }
        else if (filter.startsWith("last()"))
        {
          // "last()" picks the last child with a matching name and "last()-1" the one before it. A
          // non-numeric offset gives null, and an offset past the first match runs off the list to
          // null.
          int pos = 0;
          int offPos = filter.indexOf("-");
          if (offPos > -1)
          {
            String offset = filter.substring(offPos + 1).trim();
            if (!isDigits(offset))
            {
              return null;
            }
            pos = parseIndex(offset);
          }

          foundNode = this.lastChild;
          while (foundNode != null)
          {
            if (foundNode.matchesName(newPath))
            {
              if (pos == 0)
              {
                break;
              }
              pos--;
            }
            foundNode = foundNode.previousSibling;
          }
        }
        else
        {
          // don't know how to resolve this path
          return null;
        }
      }
      else if (!simple)
      {
        foundNode = this.firstChild;
        while (foundNode != null)
        {
          if (foundNode.matchesName(newPath))
            break;
          foundNode = foundNode.nextSibling;
        }
      }
    }

    if (simple)
    {
      // A simple step only checks this node, so whatever was found above is replaced by this node
      // and later steps continue from its children.
      foundNode = this;
    }

    // Later steps always resolve in the normal way, and a null match stops the recursion.
    if (path.hasMoreTokens() && foundNode != null)
    {
      return foundNode.resolveStep(path, false);
    }
    return foundNode;
  }

  public boolean matchesName(String name)
  {
    // An empty name, such as the name part of "[3]", matches any node, just as "*" does.
    if (name.length() == 0 || name.equals("*"))
    {
      return true;
    }
    return this.properties.matches(name);
  }

  private static boolean isDigits(String val)
  {
    for (int i = 0; i < val.length(); i++)
    {
      if (!Character.isDigit(val.charAt(i)))
        return false;
    }
    return true;
  }

  private static int parseIndex(String val)
  {
    // The value is built digit by digit, so "12" gives 1 and then 12. isDigits is expected to have
    // passed first.
    int ans = 0;
    for (int i = 0; i < val.length(); i++)
    {
      int digit = (val.charAt(i) - '0');
      ans = ((ans * 10) + digit);
    }
    return ans;
  }

  public boolean matchesFilter(String name, String value)
  {
    String pfx = "";
    int cpos = name.indexOf(":");

    // "ns:id" requires the filter's prefix to be ns, while a plain "id" accepts any prefix. The
    // name and value then need exact, case-sensitive equality.
    if (cpos >= 0)
    {
      pfx = name.substring(0, cpos);
      name = name.substring(cpos + 1);
    }

    for (int i = 0; i < this.filters.size(); i++)
    {
      NodeAttribute filter = (NodeAttribute) this.filters.elementAt(i);
      if (pfx.length() > 0)
      {
        if (!filter.getPrefix().equals(pfx))
        {
          continue;
        }
      }

      if (filter.getName().equals(name) &&
          filter.getValue().equals(value))
      {
        return true;
      }
    }
    return false;
  }

  public void appendChild(XPathNode child)
  {
    // The parent is set before linking because insertAfter only relinks siblings.
    child.parent = this;
    insertAfter(this.lastChild, child);
  }

  private void insertAfter(XPathNode target, XPathNode child)
  {
    // The count is raised before either branch, so both paths keep childCount equal to the length
    // of the chain.
    this.childCount++;
    XPathNode temp;
    if (this.firstChild == null ||
        this.lastChild == null ||
        target == null)
    {
      // A null target means the child goes first, and the same happens whenever the list is still
      // empty.
      prependChild(child);
    }
    else
    {
      temp = target.nextSibling;
      target.nextSibling = child;
      child.previousSibling = target;
      child.nextSibling = temp;

      if (temp == null)
      {
        this.lastChild = child;
      }
      // The new child after target also becomes lastChild when target was the last one.
      this.cachedChildren = null;
    }
  }

  private void prependChild(XPathNode child)
  {
    // The first child in an empty list is both ends of the chain and has no siblings.
    if (this.firstChild == null)
    {
      this.lastChild = child;
      this.firstChild = child;
      child.nextSibling = null;
      child.previousSibling = null;
    }
    else
    {
      child.nextSibling = this.firstChild;
      this.firstChild.previousSibling = child;
      this.firstChild = child;
    }
    this.cachedChildren = null;
  }

  /**
   * This should only remove a node that exists.
   * 
   * @param xpath the path to the node for removal
   */
  public void removeByPath(String xpath)
  {
    removeChild(this.select(xpath));
  }

  /**
   * Removes the child from the list of children.
   */
  public void removeChild(XPathNode child)
  {
    // Nodes belonging to another parent are ignored. The removed node keeps its own parent and
    // sibling fields; only this node's chain is relinked.
    if (child.parent != this)
      return;
    this.childCount--;
    XPathNode previous = child.previousSibling;
    XPathNode next = child.nextSibling;
    if (previous == null)
    {
      this.firstChild = next;
    }
    else
    {
      previous.nextSibling = next;
    }
    if (next == null)
    {
      this.lastChild = previous;
    }
    else
    {
      next.previousSibling = previous;
    }
    this.cachedChildren = null;
  }

  /**
   * Removes the child at given location.
   */
  public void removeChildAt(int index)
  {
    // The index is 0-based, and an index past the end finds no child, so nothing is removed.
    XPathNode child = getChildAt(index);
    if (child != null)
      removeChild(child);
    this.cachedChildren = null;
  }

  /**
   * Returns the first child matching the name given.
   */
  public XPathNode findChild(String name)
  {
    // The search is by name in sibling order; a result of null means no child matched.
    XPathNode child = this.firstChild;
    while (child != null)
    {
      if (child.matchesName(name))
        break;
      child = child.nextSibling;
    }
    return child;
  }

  /**
   * Returns the child at the given index.
   */
  public XPathNode getChildAt(int index)
  {
    XPathNode child = this.firstChild;
    // The index is 0-based, and an index of zero or less returns the first child.
    while (index-- > 0 && child != null)
    {
      child = child.nextSibling;
    }

    return child;
  }

  /**
   * Inserts a child after the child at the given index.
   */
  public void insertChildAt(XPathNode child, int index)
  {
    child.parent = this;
    // The child goes after the one at index, so index 0 places it second.
    insertAfter(getChildAt(index), child);
  }

  /**
   * Alternative method to add a child at the given index.
   */
  public void addChildAt(XPathNode child, int index)
  {
    insertChildAt(child, index);
  }

  /**
   * Clears the children of this node.
   */
  public void clearChildren()
  {
    // Each child loses its parent, but its sibling fields are left as they were.
    XPathNode child = this.firstChild;

    while (child != null)
    {
      child.parent = null;
      child = child.nextSibling;
    }

    this.firstChild = null;
    this.lastChild = null;
    this.cachedChildren = null;

    this.childCount = 0;
  }

  /**
   * Returns the raw text of the node.
   */
  public String describe()
  {
    // This returns the raw text, not the name text from getText.
    return (this.text.toString());
  }

  /**
   * Sets the raw text of the node.
   */
  public void setRawText(String data)
  {
    this.text = data;
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // Object.clone is shallow, so the clone shares its parent, sibling and child links, its
    // vectors and its QualifiedName with the original.
    return super.clone();
  }

  Vector attributes;
  Vector filters;
  /**
   * This is the snapshot built by getChildren. Every change to the child list sets it to null so
   * the next call rebuilds it.
   */
  Vector cachedChildren;
  String text;
  int line;
  int position;
  int column;
  int depth;

  private XPathNode parent;
  private XPathNode previousSibling;
  private XPathNode nextSibling;
  private XPathNode firstChild;
  private XPathNode lastChild;
  /**
   * This always equals the number of nodes on the chain from firstChild; both getLength and
   * getChildCount return it.
   */
  private int childCount;

  /**
   * When false, properties is shared with other nodes and must be copied by ensureProperties
   * before any change.
   */
  private boolean ownsProperties;
  private QualifiedName properties;
}
