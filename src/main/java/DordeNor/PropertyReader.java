package DordeNor;

/**
 * Reads property values from parsed {@link ICalProperties}.
 */
class PropertyReader
{
	/**
	 * Returns the value of the property at <code>prefix + path</code>, or "" when there is none.
	 */
	public String getValue(ICalProperties props, String prefix, String path)
	{
		return props.selectPath(prefix + path) ? props.getValue() : "";
	}

	/**
	 * Returns the number a value holds, 0 for an empty value.
	 */
	public int toInt(String value) throws CertStoreException
	{
		if (value.trim().length() == 0)
		{
			return 0;
		}
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			throw new CertStoreException(222, "Invalid number: " + value + ".");
		}
	}
}
