package DordeNor;

/**
 * What the code knows of a database driver: the SQL dialect it is written for, the statements it runs
 * (null when it runs all of them), whether it allows one connection at a time and whether it refuses
 * values longer than their column.
 */
public class ProviderInfo {

	/** The driver that caches and keeps sync status when no other database is given. */
	public static final String DERBY_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

	public final String driverName;
	public String dialect;
	public String[] supportedStatements;
	public boolean exclusiveConnection;
	public boolean sizeCheck;

	private ProviderInfo(String driverName, String dialect, String[] supportedStatements, boolean exclusiveConnection,
			boolean sizeCheck) {
		this.driverName = driverName;
		this.dialect = dialect;
		this.supportedStatements = supportedStatements;
		this.exclusiveConnection = exclusiveConnection;
		this.sizeCheck = sizeCheck;
	}

	/**
	 * The description of a driver by its class name (or a name that contains the database's name):
	 * Derby, MySQL/MariaDB, Oracle and SQLite are written in their own dialects; another database in the
	 * default one. A CData driver runs SELECT, INSERT, UPDATE and DELETE only.
	 */
	public static ProviderInfo forDriver(String driverName) {
		String name = driverName == null ? "" : driverName.toLowerCase();
		if (name.contains("derby")) {
			// Derby writes standard SQL as the Oracle dialect does: quoted names, OFFSET/FETCH, MERGE
			return new ProviderInfo(driverName, CryptoProviderFactory.ORACLE_NAME, null, false, true);
		}
		if (name.contains("mysql") || name.contains("mariadb")) {
			return new ProviderInfo(driverName, CryptoProviderFactory.MYSQL_NAME, null, false, true);
		}
		if (name.contains("oracle")) {
			return new ProviderInfo(driverName, CryptoProviderFactory.ORACLE_NAME, null, false, true);
		}
		if (name.contains("sqlite")) {
			return new ProviderInfo(driverName, CryptoProviderFactory.SQLITE_NAME, null, true, false);
		}
		if (name.startsWith("cdata.")) {
			return new ProviderInfo(driverName, CryptoProviderFactory.SQLITE_NAME,
					new String[] { "SELECT", "INSERT", "UPDATE", "DELETE" }, false, false);
		}
		return new ProviderInfo(driverName, CryptoProviderFactory.SQLITE_NAME, null, false, true);
	}

	/**
	 * Whether the database refuses a text longer than its column, so that the writers check sizes first.
	 */
	public boolean supportsSizeCheck() {
		return sizeCheck;
	}

	public boolean isDerby() {
		return driverName != null && driverName.toLowerCase().contains("derby");
	}
}
