package DordeNor;

/**
 * One configuration setting, written "name=value" to set it or "name" to read it.
 */
final class ConfigEntry
{
	private final String name;
	private final String value;

	public ConfigEntry( final String text )
	{
		int eq = text.indexOf( '=' );
		if (eq < 0)
		{
			this.name = text.trim();
			this.value = null;
		}
		else
		{
			this.name = text.substring( 0, eq ).trim();
			this.value = text.substring( eq + 1 ).trim();
		}
	}

	public String getName()
	{
		return this.name;
	}

	public boolean hasName( final String name )
	{
		return this.name.equalsIgnoreCase( name );
	}

	/**
	 * Whether the entry asks for the current value instead of setting one.
	 */
	public boolean isGet()
	{
		return this.value == null;
	}

	public String getString()
	{
		return this.value;
	}

	public boolean getBoolean()
	{
		return "true".equalsIgnoreCase( this.value ) || "on".equalsIgnoreCase( this.value )
			|| "yes".equalsIgnoreCase( this.value ) || "1".equals( this.value );
	}

	public int getInt() throws ConfigException
	{
		try
		{
			return Integer.parseInt( this.value );
		}
		catch (NumberFormatException e)
		{
			throw new ConfigException( "ConfigEntry", Messages.format( "The value of {0} must be a number: {1}.", this.name, this.value ) );
		}
	}

	/**
	 * The value typed as a property expects it: a number as Integer, true or false as Boolean, else the text.
	 */
	public Object getValue()
	{
		if (this.value == null)
		{
			return null;
		}
		if ("true".equalsIgnoreCase( this.value ) || "false".equalsIgnoreCase( this.value ))
		{
			return Boolean.valueOf( this.value );
		}
		try
		{
			return Integer.valueOf( this.value );
		}
		catch (NumberFormatException e)
		{
			return this.value;
		}
	}
}
