package DordeNor;

/**
 * The databases of a server with the privileges granted on each.
 */
interface PrivilegeStore
{
	public String[] getDatabases();

	/**
	 * The users who may log in.
	 */
	public String[] getUsers();

	/**
	 * The grants on a database, or null when the server has no such database.
	 */
	public DatabasePrivileges getDatabasePrivileges( String database );
}
