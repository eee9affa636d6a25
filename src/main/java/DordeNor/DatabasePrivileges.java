package DordeNor;

import java.util.LinkedHashMap;

/**
 * The users granted privileges on one database, with the privileges of each.
 */
final class DatabasePrivileges
{
	private final LinkedHashMap<String, BasePrivilegeSet> grants = new LinkedHashMap<String, BasePrivilegeSet>();

	public synchronized String[] getUsers()
	{
		String[] users = new String[this.grants.size()];
		int i = 0;
		for (BasePrivilegeSet set : this.grants.values())
		{
			users[i++] = set.a();
		}
		return users;
	}

	/**
	 * Whether the user holds the privilege, by itself or through ALL.
	 */
	public synchronized boolean hasPrivilege( final String user, final MysqlPrivilege privilege )
	{
		BasePrivilegeSet set = user == null ? null : this.grants.get( user.toLowerCase() );
		if (set == null)
		{
			return false;
		}
		return set.getPrivilege( privilege ) == GrantState.YES || set.getPrivilege( MysqlPrivilege.All_priv ) == GrantState.YES;
	}

	/**
	 * Whether the user holds any privilege on the database.
	 */
	public synchronized boolean hasAnyPrivilege( final String user )
	{
		BasePrivilegeSet set = user == null ? null : this.grants.get( user.toLowerCase() );
		if (set == null)
		{
			return false;
		}
		if (set.getPrivilege( MysqlPrivilege.All_priv ) == GrantState.YES)
		{
			return true;
		}
		for (MysqlPrivilege privilege : MySqlPrivilegeSet.allPrivileges)
		{
			if (set.getPrivilege( privilege ) == GrantState.YES)
			{
				return true;
			}
		}
		return false;
	}

	public synchronized void setPrivilege( final String user, final MysqlPrivilege privilege, final GrantState state )
	{
		BasePrivilegeSet set = this.grants.get( user.toLowerCase() );
		if (set == null)
		{
			set = new MySqlPrivilegeSet( user );
			this.grants.put( user.toLowerCase(), set );
		}
		set.setPrivilege( privilege, state );
	}

	/**
	 * Takes every privilege from the user.
	 */
	public synchronized void removeUser( final String user )
	{
		this.grants.remove( user.toLowerCase() );
	}
}
