package DordeNor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The remoting daemon: its options, users, databases and grants, its log, and the server that
 * serves them to clients of the chosen protocol.
 */
public class RemotingServer implements SessionLog {

	public static final String DRIVER_PROPERTY = "Driver";
	public static final String VERBOSITY_PROPERTY = "Verbosity";
	public static final String LOGFILE_PROPERTY = "Logfile";
	public static final String LOG_FORMAT_PROPERTY = "LogFormat";

	static final long MAX_LOG_FILE_SIZE = 100L * 1024 * 1024;

	private String serviceName;
	private String protocol = RemotingMain.MYSQL_PROTOCOL;
	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();
	private final Map<String, String> users = new LinkedHashMap<String, String>();
	private int port = 3306;
	private int maxConnections = 25;
	private long sessionTimeoutMillis = 20000L;
	private long clientTimeoutMillis = 7200000L;
	private int sslStoreType;
	private String sslFile;
	private String sslPassword;
	private String sslSubject;
	private int verbosity = 1;
	private LogAppender log;
	private MySqlServer server;

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getName() {
		return serviceName;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol == null ? RemotingMain.MYSQL_PROTOCOL : protocol.trim().toUpperCase();
	}

	/**
	 * Prepares the server of the chosen protocol. Only MySQL has a server in this driver.
	 */
	public void initializeProtocol() throws ConfigException {
		if (!RemotingMain.MYSQL_PROTOCOL.equals(protocol)) {
			throw new ConfigException("RemotingServer", Messages.format("The remoting protocol {0} is not supported.", protocol));
		}
		if (server == null) {
			server = new MySqlServer(this);
			server.setLog(this);
			server.registerProviders();
			server.setManager(server.getCatalogs().find("INFORMATION_SCHEMA").getManager());
		}
	}

	/**
	 * The server initializeProtocol prepared, or null before.
	 */
	public MySqlServer getServer() {
		return server;
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	/**
	 * Opens the log file named by the Logfile property, rotated by the LogFormat scheme and by size.
	 */
	public void initializeLogging() throws Exception {
		Object level = properties.get(VERBOSITY_PROPERTY);
		verbosity = level == null ? 1 : Integer.parseInt(level.toString());
		String logfile = (String) properties.get(LOGFILE_PROPERTY);
		Object format = properties.get(LOG_FORMAT_PROPERTY);
		if (log != null) {
			log.close();
			log = null;
		}
		if (!ConfigUtil.isNullOrEmpty(logfile)) {
			String path = LogFileNames.resolve(logfile, format == null ? LogFileNames.SCHEME_WEEKLY : Integer.parseInt(format.toString()));
			log = new RollingFileLog(path, MAX_LOG_FILE_SIZE, 0, null);
		}
	}

	/**
	 * The certificate the server offers to clients that ask for SSL: store type 2 for a PKCS#12 (.pfx) file,
	 * 6 for a PEM file.
	 */
	public void setSslCertificate(int storeType, String file, String password, String subject) {
		this.sslStoreType = storeType;
		this.sslFile = file;
		this.sslPassword = password;
		this.sslSubject = subject;
	}

	public void addUser(String user, String password) {
		users.put(user, password == null ? "" : password);
	}

	/**
	 * Lets a user added with addUser log in.
	 */
	public void enableUser(String user) throws ConfigException {
		if (!users.containsKey(user)) {
			throw new ConfigException("RemotingServer", Messages.format("The user {0} is not defined.", user));
		}
		catalogs().setUser(user, users.get(user));
	}

	public void addDatabase(String name, String connectionString) throws ConfigException {
		CatalogList catalogs = catalogs();
		catalogs.remove(name);
		catalogs.add(new Schema(name, connectionString));
	}

	/**
	 * Gives a user every privilege on a database; a database the daemon does not serve (with -d, only that
	 * one is served) has no grants to keep.
	 */
	public void grantAccess(String database, String user) throws ConfigException {
		Schema schema = catalogs().find(database);
		if (schema != null && schema.getConnectionString() != null) {
			schema.getPrivileges().setPrivilege(user, MysqlPrivilege.All_priv, GrantState.YES);
		}
	}

	/**
	 * The databases, users and grants of the server.
	 */
	CatalogList catalogs() throws ConfigException {
		if (server == null) {
			initializeProtocol();
		}
		return server.getCatalogs();
	}

	/**
	 * Opens and closes a connection with the connection string, through the driver the Driver property names
	 * or the one registered for the jdbc:ebay: prefix.
	 */
	public void testConnection(String connectionString) throws Exception {
		Object driver = properties.get(DRIVER_PROPERTY);
		if (driver != null) {
			Class.forName(driver.toString());
		}
		Connection connection = DriverManager.getConnection(EbayDriverInfo.urlPrefix + connectionString);
		connection.close();
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}

	/**
	 * @param seconds how long a connection may take to log in
	 */
	public void setSessionTimeout(int seconds) {
		this.sessionTimeoutMillis = seconds * 1000L;
	}

	/**
	 * @param seconds how long a client may stay idle before it is disconnected
	 */
	public void setClientTimeout(int seconds) {
		this.clientTimeoutMillis = seconds * 1000L;
	}

	/**
	 * Starts serving. The licence is checked first: the daemon needs a server licence.
	 */
	public void start() throws Exception {
		String[] edition = new String[1];
		LicenseManager.checkMachineKey(0, null, new int[1], edition, false, new int[1]);
		initializeProtocol();
		server.checkLicense(edition[0], EbayDriverInfo.getInfoValue("Product"));
		configure(server);
		server.start();
	}

	/**
	 * Gives the server the daemon's settings: port, limits, timeouts (client-timeout is the idle time of a
	 * session, session-timeout the time a connection has to log in; both in milliseconds there), the
	 * [mysql_vars] variables and the certificate.
	 */
	void configure(MySqlServer server) throws Exception {
		Object driver = properties.get(DRIVER_PROPERTY);
		if (driver != null) {
			Class.forName(driver.toString());
		}
		server.applyProperty("ListeningPort", Integer.valueOf(port));
		server.applyProperty("MaxConnections", Integer.valueOf(maxConnections));
		server.applyProperty("SessionTimeout", Long.valueOf(clientTimeoutMillis));
		server.applyProperty("IdleTcpTimeout", Long.valueOf(sessionTimeoutMillis));
		for (Map.Entry<String, Object> property : properties.entrySet()) {
			if (!isDaemonProperty(property.getKey())) {
				Object value = property.getValue();
				server.applyProperty(property.getKey(), value instanceof String ? new ConfigEntry(property.getKey() + "=" + value).getValue() : value);
			}
		}
		if (sslFile != null) {
			server.applyProperty("SSLCert", new SslCertificate(sslStoreType, sslFile, sslPassword, sslSubject));
		}
	}

	private static boolean isDaemonProperty(String name) {
		return DRIVER_PROPERTY.equalsIgnoreCase(name) || VERBOSITY_PROPERTY.equalsIgnoreCase(name)
				|| LOGFILE_PROPERTY.equalsIgnoreCase(name) || LOG_FORMAT_PROPERTY.equalsIgnoreCase(name);
	}

	public void stop() throws Exception {
		if (server != null) {
			server.stopAll();
		}
		if (log != null) {
			log.close();
		}
	}

	/**
	 * A line of the server or of one of its sessions: errors always, the rest at verbosity 2.
	 */
	@Override
	public void write(int level, String sessionId, String text) {
		String line = sessionId == null ? text : "[" + sessionId + "] " + text;
		if (level == 0) {
			logError(line);
		} else {
			logInfo(line);
		}
	}

	public void logInfo(String message) {
		if (verbosity >= 2) {
			write(System.out, "INFO", message);
		}
	}

	public void logError(String message) {
		write(System.err, "ERROR", message);
	}

	private void write(java.io.PrintStream console, String level, String message) {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " [" + level + "] " + message;
		console.println(line);
		if (log != null) {
			try {
				log.write(line, true);
			} catch (Exception e) {
				System.err.println(ConfigUtil.describe(e));
			}
		}
	}
}
