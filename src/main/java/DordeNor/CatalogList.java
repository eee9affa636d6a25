package DordeNor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The databases of a server, in the order they were added (the first is the default), and the users
 * who may log in.
 */
final class CatalogList
	implements PrivilegeStore
{
	private final List<Schema> schemas = new ArrayList<Schema>();
	private final LinkedHashMap<String, String[]> users = new LinkedHashMap<String, String[]>();

	/**
	 * The database of that name (without case), or null.
	 */
	public synchronized Schema find( final String name )
	{
		if (name == null)
		{
			return null;
		}
		for (Schema schema : this.schemas)
		{
			if (schema.getName().equalsIgnoreCase( name ))
			{
				return schema;
			}
		}
		return null;
	}

	public synchronized void add( final Schema schema )
	{
		this.schemas.add( schema );
	}

	/**
	 * Puts a database in the place of another.
	 */
	public synchronized void replace( final Schema old, final Schema schema )
	{
		int at = this.schemas.indexOf( old );
		if (at < 0)
		{
			this.schemas.add( schema );
		}
		else
		{
			this.schemas.set( at, schema );
		}
	}

	public synchronized boolean remove( final String name )
	{
		Schema schema = find( name );
		return schema != null && this.schemas.remove( schema );
	}

	public synchronized List<Schema> getAll()
	{
		return new ArrayList<Schema>( this.schemas );
	}

	@Override
	public synchronized String[] getDatabases()
	{
		String[] names = new String[this.schemas.size()];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = this.schemas.get( i ).getName();
		}
		return names;
	}

	@Override
	public DatabasePrivileges getDatabasePrivileges( final String database )
	{
		Schema schema = find( database );
		return schema == null ? null : schema.getPrivileges();
	}

	public synchronized void setUser( final String name, final String password )
	{
		this.users.put( name.toLowerCase(), new String[] { name, password == null ? "" : password } );
	}

	public synchronized boolean removeUser( final String name )
	{
		return this.users.remove( name.toLowerCase() ) != null;
	}

	/**
	 * The password of a user, or null when there is no such user.
	 */
	public synchronized String getPassword( final String name )
	{
		String[] user = name == null ? null : this.users.get( name.toLowerCase() );
		return user == null ? null : user[1];
	}

	/**
	 * The user names, as they were defined.
	 */
	@Override
	public synchronized String[] getUsers()
	{
		String[] names = new String[this.users.size()];
		int i = 0;
		for (String[] user : this.users.values())
		{
			names[i++] = user[0];
		}
		return names;
	}
}
