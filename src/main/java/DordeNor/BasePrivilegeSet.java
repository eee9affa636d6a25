package DordeNor;

/**
 * The privileges one grantee holds.
 */
abstract class BasePrivilegeSet
{
	private final String value;

	protected BasePrivilegeSet( final String value )
	{
		this.value = value;
	}

	/**
	 * The grantee the set belongs to.
	 */
	public String a()
	{
		return this.value;
	}

	public abstract void setPrivilege( MysqlPrivilege privilege, GrantState value );

	public abstract GrantState getPrivilege( MysqlPrivilege privilege );
}
