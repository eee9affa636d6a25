package DordeNor;

/**
 * A header of a MIME entity: its name and its value.
 */
class MimeHeader extends NamePair
{
	public MimeHeader(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	/**
	 * Whether the header has the name; header names are compared without case.
	 */
	public boolean isNamed(String headerName)
	{
		return name != null && name.equalsIgnoreCase(headerName);
	}
}
