package DordeNor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The remoting daemon: its options, users, databases and grants, its log, and the server that
 * serves them to clients of the chosen protocol.
 */
public class RemotingServer {

	public static final String DRIVER_PROPERTY = "Driver";
	public static final String VERBOSITY_PROPERTY = "Verbosity";
	public static final String LOGFILE_PROPERTY = "Logfile";
	public static final String LOG_FORMAT_PROPERTY = "LogFormat";

	static final long MAX_LOG_FILE_SIZE = 100L * 1024 * 1024;

	private String serviceName;
	private String protocol = RemotingMain.MYSQL_PROTOCOL;
	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();
	private final Map<String, String> users = new LinkedHashMap<String, String>();
	private final Set<String> enabledUsers = new LinkedHashSet<String>();
	private final Map<String, String> databases = new LinkedHashMap<String, String>();
	private final Map<String, Set<String>> grants = new LinkedHashMap<String, Set<String>>();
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

	public void enableUser(String user) throws ConfigException {
		if (!users.containsKey(user)) {
			throw new ConfigException("RemotingServer", Messages.format("The user {0} is not defined.", user));
		}
		enabledUsers.add(user);
	}

	public void addDatabase(String name, String connectionString) {
		databases.put(name, connectionString);
	}

	public void grantAccess(String database, String user) {
		Set<String> granted = grants.get(database.toUpperCase());
		if (granted == null) {
			granted = new LinkedHashSet<String>();
			grants.put(database.toUpperCase(), granted);
		}
		granted.add(user);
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
	 * @param seconds how long a session may wait for its connection to answer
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
		throw new ConfigException("RemotingServer", Messages.format("The {0} server cannot be started.", protocol));
	}

	public void stop() throws Exception {
		if (log != null) {
			log.close();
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
