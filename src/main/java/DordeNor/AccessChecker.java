package DordeNor;

/**
 * Decides what a user may do in a database from the grants the server holds. The server's own
 * catalogs (INFORMATION_SCHEMA, mysql) may be read by every user.
 */
final class AccessChecker
{
	private final PrivilegeStore store;
	private final Schema schema;

	private AccessChecker( final PrivilegeStore store, final Schema schema )
	{
		this.store = store;
		this.schema = schema;
	}

	public static AccessChecker of( final PrivilegeStore store, final Schema schema )
	{
		return new AccessChecker( store, schema );
	}

	/**
	 * @param user
	 * 			The user name.
	 * @param privilege
	 * 			The privilege the action needs, or null when any privilege on the database will do.
	 */
	public boolean isAllowed( final String user, final MysqlPrivilege privilege )
	{
		if (this.schema.getConnectionString() == null)
		{
			return privilege == null || privilege == MysqlPrivilege.Select_priv || privilege == MysqlPrivilege.Show_db_priv;
		}
		DatabasePrivileges grants = this.store.getDatabasePrivileges( this.schema.getName() );
		if (grants == null)
		{
			return false;
		}
		return privilege == null ? grants.hasAnyPrivilege( user ) : grants.hasPrivilege( user, privilege );
	}
}
