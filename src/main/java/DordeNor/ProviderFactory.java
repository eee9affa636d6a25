package DordeNor;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

/**
 * Opens sessions with databases for a connection: a session of a driver and connection string, or the
 * session of the connection's cache database. The cache database is the one of CacheDriver and
 * CacheConnection when both are set, else an embedded Derby database under CacheLocation.
 */
public class ProviderFactory {

	/** The folder of the Derby database under the cache location. */
	public static final String DERBY_FOLDER = "cache";

	private final Connection3 context;

	public ProviderFactory(Connection3 context) {
		this.context = context;
	}

	/**
	 * A session (not yet connected) of the driver named, with the settings providername, connectionstring and
	 * others.
	 */
	public DatabaseSession create(String providerName, Map<?, ?> settings) throws Exception {
		Hashtable<String, String> values = new Hashtable<String, String>();
		for (Map.Entry<?, ?> e : settings.entrySet()) {
			if (e.getKey() != null && e.getValue() != null) {
				values.put(e.getKey().toString(), e.getValue().toString());
			}
		}
		if (!ConfigUtil.isNullOrEmpty(providerName)) {
			values.put("providername", providerName);
		}
		DatabaseSession session = providerName != null && providerName.startsWith("cdata.")
				? new CDataSqlEngine(context) : new DatabaseSession(context);
		session.configure(values);
		return session;
	}

	/**
	 * The settings of the cache database of the connection.
	 */
	public Hashtable<String, String> getCacheSettings() throws Exception {
		Hashtable<String, String> settings = new Hashtable<String, String>();
		String driver = context.getProperty("CacheDriver");
		String url = context.getProperty("CacheConnection");
		if (!ConfigUtil.isNullOrEmpty(driver) && !ConfigUtil.isNullOrEmpty(url)) {
			settings.put("providername", driver);
			settings.put("connectionstring", url);
		} else {
			settings.put("providername", ProviderInfo.DERBY_DRIVER);
			settings.put("connectionstring", derbyUrl(context.getProperty("CacheLocation")));
		}
		return settings;
	}

	/**
	 * The URL of the embedded Derby database in a folder (created when missing).
	 */
	public static String derbyUrl(String location) throws Exception {
		String folder = AppDataPaths.resolvePath(ConfigUtil.isNullOrEmpty(location) ? "." : location);
		File dir = new File(folder);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new ConfigException("CacheLocation", Messages.format("The cache location [{0}] cannot be created.", folder));
		}
		if (System.getProperty("derby.stream.error.file") == null) {
			// Derby writes its log beside the database rather than in the working folder
			System.setProperty("derby.stream.error.file", new File(dir, "derby.log").getPath());
		}
		return "jdbc:derby:" + new File(dir, DERBY_FOLDER).getPath() + ";create=true";
	}

	/**
	 * Opens a session with the cache database of the connection.
	 */
	public DatabaseSession openSession() throws Exception {
		Hashtable<String, String> settings = getCacheSettings();
		DatabaseSession session = create(settings.get("providername"), settings);
		session.open();
		return session;
	}
}
