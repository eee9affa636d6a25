package DordeNor;

/**
 * A setting of a {@link JsonEngine}, written <code>Name=Value</code>.
 */
class JsonValueEntry
{
	private String value;

	public JsonValueEntry()
	{
		this("");
	}

	public JsonValueEntry(String value)
	{
		this.value = value == null ? "" : value;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value == null ? "" : value;
	}

	/**
	 * The name of the setting: the text before the first <code>=</code>.
	 */
	String getName()
	{
		int eq = value.indexOf('=');
		return (eq < 0 ? value : value.substring(0, eq)).trim();
	}

	/**
	 * The value of the setting: the text after the first <code>=</code>.
	 */
	String getSetting()
	{
		int eq = value.indexOf('=');
		return eq < 0 ? "" : value.substring(eq + 1).trim();
	}
}
