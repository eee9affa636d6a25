package DordeNor;

/**
 * A database the server offers its clients: a name, the connection string of the data source behind
 * it (none for the server's own catalogs), the grants on it and the manager of its definitions.
 */
class Schema
{
	private final String name;
	private final String connectionString;
	private final DatabasePrivileges privileges = new DatabasePrivileges();
	private DDLManager manager;

	public Schema( final String name, final String connectionString )
	{
		this.name = name;
		this.connectionString = connectionString;
	}

	public String getName()
	{
		return this.name;
	}

	/**
	 * The connection string of the data source, or null for a catalog of the server itself.
	 */
	public String getConnectionString()
	{
		return this.connectionString;
	}

	/**
	 * The kind of data source behind the database.
	 */
	public String getDbType()
	{
		return this.connectionString == null ? "MySQL" : EbayDriverInfo.productName;
	}

	public DatabasePrivileges getPrivileges()
	{
		return this.privileges;
	}

	public DDLManager getManager()
	{
		return this.manager;
	}

	public void setManager( final DDLManager manager )
	{
		this.manager = manager;
	}
}
