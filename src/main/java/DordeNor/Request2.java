package DordeNor;

import java.util.Map;

/**
 * The connection of the driver: its provider chain is the in-memory evaluation of queries (unless
 * SupportEnhancedSQL is false) over the system tables and the data source below them.
 */
public class Request2 extends EbayConnectionBase {

	public Request2(Map<?, ?> properties) {
		super(properties);
	}

	/**
	 * The chain: the data providers DataContextChain names (classes with a constructor taking the connection and the
	 * provider below, the first at the bottom), the sessions of the connection with them, the cache and the memory
	 * tables, the metadata cache (loaded when CacheMetadata is true), the system tables and the in-memory
	 * evaluation on top.
	 */
	@Override
	protected DataProvider createDataProvider() throws Exception {
		DataProvider below = null;
		for (String name : getNamedValues(DriverOption.DataContextChain)) {
			if (name.trim().length() > 0) {
				below = (DataProvider) Class.forName(name.trim()).getConstructor(Connection3.class, DataProvider.class)
						.newInstance(this, below);
			}
		}
		getSessionManager().setSource(below);
		SysMetadataProvider source = new SysMetadataProvider(this);
		source.setDelegate(new MetadataCache(this, getSessionManager()));
		CacheMetadataTask metadata = new CacheMetadataTask();
		metadata.connection = this;
		metadata.createResult();
		if (!getOption("SupportEnhancedSQL", true)) {
			return source;
		}
		return new ExecModel(this, source);
	}

	/**
	 * The data source of the driver when DataContextChain is not set: the schema scripts, under the store of the
	 * OAuth tokens that gets and refreshes them as InitiateOAuth says.
	 */
	static {
		if (DriverSettings.GLOBAL.getRawValue(DriverOption.DataContextChain) == null) {
			DriverSettings.GLOBAL.set(DriverOption.DataContextChain,
					ScriptMetadataProvider.class.getName() + "," + CredentialFileStore.class.getName());
		}
	}

	/**
	 * A sink that writes the reports of a component to the log of the connection.
	 */
	public LogSink createLogSink() {
		return new ConnectionLogSink(getLogger());
	}
}
