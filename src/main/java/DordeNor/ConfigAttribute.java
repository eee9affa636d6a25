package DordeNor;

/**
 * A configuration setting as given to a component: <code>Name</code> or <code>Name[index]</code>
 * to read it, followed by <code>=Value</code> to set it.
 */
class ConfigAttribute
{
	private final String name;
	private final int index;
	private final String value;

	ConfigAttribute(String setting)
	{
		int eq = setting.indexOf('=');
		String key = (eq < 0 ? setting : setting.substring(0, eq)).trim();
		value = eq < 0 ? null : setting.substring(eq + 1).trim();
		int open = key.indexOf('[');
		if (open > 0 && key.endsWith("]"))
		{
			index = ConfigUtil.toInt(key.substring(open + 1, key.length() - 1).trim(), -1);
			key = key.substring(0, open).trim();
		}
		else
		{
			index = -1;
		}
		name = key;
	}

	public boolean is(String settingName)
	{
		return name.equalsIgnoreCase(settingName);
	}

	public int getIndex()
	{
		return index;
	}

	/**
	 * True when the setting is read, false when a value is set.
	 */
	public boolean isGet()
	{
		return value == null;
	}

	public String getValue()
	{
		return value;
	}

	/**
	 * The setting as <code>Name=Value</code>, or <code>Name</code> when it is read.
	 */
	@Override
	public String toString()
	{
		return value == null ? name : name + "=" + value;
	}
}
