package DordeNor;

/**
 * A member or item of the current node of a {@link JsonEngine}: its name ("" for an item of an
 * array) and its text.
 */
class JsonPathNode
{
	private final String name;
	private final String text;

	public JsonPathNode()
	{
		this("", "");
	}

	public JsonPathNode(String name, String text)
	{
		this.name = name;
		this.text = text;
	}

	public String getName()
	{
		return name;
	}

	public String getText()
	{
		return text;
	}
}
