package DordeNor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * Named values of a session: system variables, user variables (@name) or status values. Names are
 * compared without case.
 */
class SessionVariables
	implements Cloneable
{
	public static final String VERSION = "version";
	public static final String VERSION_COMMENT = "version_comment";
	public static final String AUTOCOMMIT = "autocommit";
	public static final String CHARACTER_SET_CLIENT = "character_set_client";
	public static final String CHARACTER_SET_CONNECTION = "character_set_connection";
	public static final String CHARACTER_SET_RESULTS = "character_set_results";
	public static final String COLLATION_CONNECTION = "collation_connection";
	public static final String MAX_ALLOWED_PACKET = "max_allowed_packet";
	public static final String WAIT_TIMEOUT = "wait_timeout";

	private Hashtable<String, String> values = new Hashtable<String, String>();
	private Hashtable<String, String> names = new Hashtable<String, String>();
	private HashSet<String> readOnly = new HashSet<String>();
	private final boolean open;
	private final SettingListener listener;

	/**
	 * A store any name may be set in, such as user variables.
	 */
	public SessionVariables()
	{
		this( true, null );
	}

	/**
	 * @param open
	 * 			Whether names that are not defined yet may be set.
	 * @param listener
	 * 			Told of each change, or null.
	 */
	protected SessionVariables( final boolean open, final SettingListener listener )
	{
		this.open = open;
		this.listener = listener;
	}

	/**
	 * Defines a variable with its first value.
	 */
	protected void define( final String name, final String value, final boolean settable )
	{
		String key = name.toLowerCase();
		this.names.put( key, name );
		this.values.put( key, value );
		if (!settable)
		{
			this.readOnly.add( key );
		}
	}

	public boolean hasSetting( final String name )
	{
		return name != null && this.names.containsKey( name.toLowerCase() );
	}

	public boolean isSettable( final String name )
	{
		if (name == null)
		{
			return false;
		}
		String key = name.toLowerCase();
		return this.open ? !this.readOnly.contains( key ) : this.names.containsKey( key ) && !this.readOnly.contains( key );
	}

	/**
	 * The value of a variable, or null when it is not defined.
	 */
	public String get( final String name )
	{
		return name == null ? null : this.values.get( name.toLowerCase() );
	}

	public void set( final String name, final String value )
	{
		String key = name.toLowerCase();
		if (!this.names.containsKey( key ))
		{
			this.names.put( key, name );
		}
		if (value == null)
		{
			this.values.remove( key );
		}
		else
		{
			this.values.put( key, value );
		}
		if (this.listener != null)
		{
			this.listener.onChange( name + "=" + value, null );
		}
	}

	/**
	 * Sets a variable from the configuration: unlike a client, the configuration may set read-only ones.
	 */
	public void setSetting( final String name, final String value )
	{
		set( name, value );
	}

	/**
	 * A variable read as ON/OFF, 1/0 or true/false.
	 */
	public boolean getBoolean( final String name, final boolean defaultValue )
	{
		String value = get( name );
		if (value == null || value.length() == 0)
		{
			return defaultValue;
		}
		return "1".equals( value ) || "ON".equalsIgnoreCase( value ) || "TRUE".equalsIgnoreCase( value )
			|| "YES".equalsIgnoreCase( value );
	}

	/**
	 * The names of the variables, in the case they were defined with.
	 */
	public List<String> getNames()
	{
		List<String> list = new ArrayList<String>( this.names.values() );
		Collections.sort( list, String.CASE_INSENSITIVE_ORDER );
		return list;
	}

	@Override
	@SuppressWarnings("unchecked")
	public SessionVariables clone()
	{
		try
		{
			SessionVariables copy = (SessionVariables) super.clone();
			copy.values = (Hashtable<String, String>) this.values.clone();
			copy.names = (Hashtable<String, String>) this.names.clone();
			copy.readOnly = (HashSet<String>) this.readOnly.clone();
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException( e );
		}
	}
}
