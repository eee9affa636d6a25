/*
 * Mutable XML element node with a name, a text value, parallel attribute name and value vectors, a
 * parent link and a child vector, written out as text by writeIndented. Every constructor passes
 * through the five-argument one, which puts the value into an attribute when an attribute name is
 * given. Parent and child links are set independently, so callers keep them consistent themselves.
 * A node named "~empty~" is written with tags that carry no name.
 */
package DordeNor;

import java.util.Vector;

public class XmlNode3
{
	private String name;
	private String value;
	private Vector attributeNames;
	private Vector attributeValues;
	private XmlNode3 parent = null;
	private Vector children;
	private boolean encoded;

	public XmlNode3(String name) throws ConfigException
	{
		this(name, null, null, null, true);
	}

	public XmlNode3(String name, String value) throws ConfigException
	{
		this(name, value, null, null, true);
	}

	public XmlNode3(String name, String attrName, Vector children)
	    throws ConfigException
	{
		this(name, null, attrName, children, true);
	}

	public XmlNode3(String name, String value, String attrName, Vector children)
	    throws ConfigException
	{
		this(name, value, attrName, children, true);
	}

	/**
	 * With a non-empty attrName the value goes into that attribute and the element text becomes
	 * empty; the children vector passed in is kept as the same object, so later changes to it show
	 * up in this node.
	 */
	public XmlNode3(String name, String value, String attrName, Vector children,
	                boolean encoded) throws ConfigException
	{
		setName(name);

		// The fields are always null at this point, so both attribute vectors are created here and
		// stay the same length from then on.
		if (this.attributeNames == null)
		{
			this.attributeNames = new Vector();
			this.attributeValues = new Vector();
		}

		if (!ConfigUtil.isNullOrEmpty(attrName))
		{
			this.attributeNames.add(attrName);
			this.attributeValues.add(value);
			setValue("");
		}
		else
		{
			setValue(value);
		}

		this.encoded = encoded;

		if (children == null)
		{
			this.children = new Vector();
		}
		else
		{
			this.children = children;
		}
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name) throws ConfigException
	{
		if (ConfigUtil.isNullOrEmpty(name))
		{
			throw new ConfigException("XmlNode Error",
			                          "You must specify an element name.");
		}

		this.name = name;
	}

	public String getValue()
	{
		return this.value;
	}

	/**
	 * Null or empty values are returned as they are; anything else goes through escapeXml.
	 */
	public String getEncodedValue()
	{
		if (ConfigUtil.isNullOrEmpty(this.value))
		{
			return this.value;
		}
		else
		{
			return ConfigUtil.escapeXml(this.value);
		}
	}

	/**
	 * Null and empty input both store an empty string.
	 */
	public void setValue(String value)
	{
		if (ConfigUtil.isNullOrEmpty(value))
		{
			this.value = "";
		}
		else
		{
			this.value = value;
		}
	}

	public void setEncoded(boolean encode)
	{
		this.encoded = encode;
	}

	public Vector getAttributeNames()
	{
		return this.attributeNames;
	}

	public Vector getAttributeValues()
	{
		return this.attributeValues;
	}

	/**
	 * Only records the parent; it does not add this node to the parent's children.
	 */
	public void setParent(XmlNode3 parent) throws ConfigException
	{
		this.parent = parent;
	}

	public XmlNode3 getParent()
	{
		return this.parent;
	}

	public Vector getChildren()
	{
		return children;
	}

	public XmlNode3 getChild(int i)
	{
		return ((XmlNode3) children.get(i));
	}

	public void addChild(XmlNode3 child)
	{
		getChildren().add(child);
	}

	public void clearChildren() throws ConfigException
	{
		getChildren().clear();
	}

	/**
	 * An empty name is ignored as a whole, so the name and value vectors stay parallel.
	 */
	public void addAttribute(String attrName, String attrValue)
	{
		if (!ConfigUtil.isNullOrEmpty(attrName))
		{
			this.attributeNames.add(attrName);
			this.attributeValues.add(attrValue);
		}
	}

	public void reset()
	{
		this.name = "";
		this.value = "";
		this.attributeNames.clear();
		this.attributeValues.clear();
		this.parent = null;
		this.children.clear();
		this.encoded = false;
	}

	public void writeTo(String indentation, StringBuilder builder)
	{
		this.writeIndented(indentation, builder, true);
	}

	/**
	 * With line true, each element starts on a new CRLF line unless the builder is empty, and
	 * children indent two more spaces; with line false, everything stays on one line and children
	 * get no indentation. For example, node p holding child c with value v, written with "" into
	 * an empty builder, gives "<p>", then CRLF and "  <c>v</c>", then CRLF and "</p>".
	 */
	public void writeIndented(String indentation, StringBuilder builder,
	                          boolean line)
	{
		if (line && builder.length() > 0)
		{
			builder.append("\r\n");
		}

		builder.append(indentation).append("<");

		if (!this.getName().equals("~empty~"))
		{
			builder.append(this.getName());
		}

		for (int x = 0; x < this.getAttributeNames().size(); x++)
		{
			String foo = (String) this.attributeNames.get(x);
			String bar = (String) this.attributeValues.get(x);

			// Attribute values are escaped only when they are not empty.
			if (!ConfigUtil.isNullOrEmpty(bar))
			{
				bar = ConfigUtil.escapeXml(bar);
			}

			builder.append(" ").append(foo).append("=");
			builder.append("\"").append(bar).append("\"");
		}

		builder.append(">");

		if (this.getChildren().size() > 0)
		{
			for (int x = 0; x < this.getChildren().size(); x++)
			{
				if (!line)
				{
					this.getChild(x).writeIndented("", builder, line);
				}
				else
				{
					this.getChild(x).writeIndented(indentation + "  ",
					                               builder, line);
				}
			}

			if (line)
			{
				builder.append("\r\n");
			}

			builder.append(indentation).append("</");

			if (!this.getName().equals("~empty~"))
			{
				builder.append(this.getName());
			}

			builder.append(">");
		}
		else
		{
			// A node without children writes its text inline between the tags, escaped only when
			// encoded is set.
			if (this.encoded)
			{
				builder.append(this.getEncodedValue());
			}
			else
			{
				builder.append(this.getValue());
			}

			builder.append("</");

			if (!this.getName().equals("~empty~"))
			{
				builder.append(this.getName());
			}

			builder.append(">");
		}
	}
}
