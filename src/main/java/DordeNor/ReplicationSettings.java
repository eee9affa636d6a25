package DordeNor;

/**
 * Where replication reads and writes: the driver and connection string of the data source, and those of the
 * database that keeps the sync status (empty: the status goes where the rows go, or to the embedded Derby
 * database of the cache location).
 */
public class ReplicationSettings {

	public String providerName;
	public String connectionString;
	public String syncProviderName;
	public String syncConnectionString;

	public ReplicationSettings() {
	}

	/**
	 * The settings of a connection: its own connection string as the source, its cache database
	 * (CacheDriver, CacheConnection) for the sync status.
	 */
	public ReplicationSettings(EbayConnectionBase connection) {
		this.connectionString = connection.getConnectionString();
		this.syncProviderName = connection.getProperty("CacheDriver");
		this.syncConnectionString = connection.getProperty("CacheConnection");
	}
}
