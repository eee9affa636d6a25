/*
 * Command-line entry point and setup for a remoting server daemon. main first handles the version,
 * build, node id and license options, and otherwise calls runRemotingServer. runRemotingServer
 * merges settings from built-in defaults, an INI-style config file and the command line, in that
 * order of increasing precedence. It then registers users, databases and access grants on the
 * daemon, starts logging, tests a connection string, and starts the server. buildOptions defines
 * the accepted options, and both argument parsing and the help text use it. Any failure during
 * startup is logged, the help is printed, the daemon is stopped, and a generic startup error is
 * thrown.
 */
package DordeNor;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class RemotingMain
{
    /**
     * Each option has a long name and, for most, a short name. runRemotingServer checks mostly the
     * short names, and the long names double as keys inside config sections.
     */
    public static String CONNECTION_SHORT = "c";
    public static String CONNECTION = "connection";
    public static String DATABASE_SHORT = "d";
    public static String DATABASE = "database";
    public static String CONFIG_FILE_SHORT = "f";
    public static String CONFIG_FILE = "config-file";
    public static String LOGFILE_SHORT = "g";
    public static String LOGFILE = "logfile";
    public static String LOG_FORMAT = "logformat";
    public static String LOG_FORMAT_SHORT = "F";
    public static String LOG_ROTATION_SCHEME = "logrotationscheme";
    public static String HELP_SHORT = "h";
    public static String HELP = "help";
    public static String LICENSE_SHORT = "l";
    public static String LICENSE = "license";
    public static String MAX_CONNECTIONS_SHORT = "m";
    public static String MAX_CONNECTIONS = "max-connections";
    public static String NODE_ID_SHORT = "n";
    public static String NODE_ID = "nodeid";
    public static String BUILD_SHORT = "b";
    public static String BUILD = "build";
    public static String PORT_SHORT = "P";
    public static String PORT = "port";
    public static String PASSWORD_SHORT = "p";
    public static String PASSWORD = "password";
    public static String SESSION_TIMEOUT = "session-timeout";
    public static String CLIENT_TIMEOUT = "client-timeout";
    public static String PROTOCOL_SHORT = "t";
    public static String PROTOCOL = "protocol";
    public static String TEST = "test";
    public static String USER_SHORT = "u";
    public static String USER = "user";
    public static String VERBOSITY_SHORT = "v";
    public static String VERBOSITY = "verbosity";
    public static String VERSION = "version";
    /**
     * Protocol names are compared case-insensitively. Only TDS changes behaviour: it selects the
     * tdsd section and reads the config section.
     */
    public static String TDS_PROTOCOL = "TDS";
    public static String MYSQL_PROTOCOL = "MYSQL";
    public static String SSL_CERT = "ssl-cert";
    public static String SSL_SUBJECT = "ssl-subject";
    public static String SSL_PASSWORD = "ssl-password";
    public static String INSTALL_SERVICE = "install-service";
    public static String UNINSTALL_SERVICE = "uninstall-service";
    public static String RUN_AS_SERVICE = "runAsAService";
    /**
     * Names of the config file sections read by runRemotingServer.
     */
    public static String MYSQLD_SECTION = "mysqld";
    public static String TDSD_SECTION = "tdsd";
    public static String USERS_SECTION = "users";
    public static String COMMON_SECTION = "common";
    public static String DATABASES_SECTION = "databases";
    public static String ACL_SECTION = "acl";
    public static String MYSQL_VARS_SECTION = "mysql_vars";
    public static String CONFIG_SECTION = "config";
    /**
     * Default config path. main also strips its last extension to form the service name passed to
     * the daemon.
     */
    public static String DEFAULT_CONFIG_FILE = "Acme.JDBC.Ebay.Remoting.ini";

    /**
     * Registers an option that takes no argument.
     */
    static void addOption(CommandOptions options, String optionLongForm,
            String optionShortForm, String description) throws ConfigException {
        addOptionDetailed(options, optionLongForm, optionShortForm,
                description, false, false, null);
    }

    /**
     * Despite its name, passing isFlag true registers an option that requires an argument named
     * after its long form, and every caller here passes true.
     */
    static void addBooleanOption(CommandOptions options, String optionLongForm,
            String optionShortForm, String description, boolean isFlag) throws ConfigException {
        addOptionDetailed(options, optionLongForm, optionShortForm,
                description, isFlag, false, null);
    }

    /**
     * Registers a long-only option whose argument may be omitted. The default text only becomes
     * the argument's display name and is not applied as a value.
     */
    static void addOptionWithDefault(CommandOptions options, String optionLongForm,
            String optionShortForm, String description, String defaultValue) throws ConfigException {
        addOptionDetailed(options, optionLongForm, optionShortForm,
                description, true, true, defaultValue);
    }



    /**
     * Builds one of three option shapes. With isFlag and a default it is long-only with an
     * optional argument. With isFlag alone it has a required argument and a short name. Otherwise
     * it takes no argument.
     */
    static void addOptionDetailed(CommandOptions options, String optionLongForm,
            String optionShortForm, String description, boolean isFlag, boolean hasDefaultValue, String defaultValue) throws ConfigException {
        if (isFlag) {
            if (hasDefaultValue) {
                options.add(new CommandOptionBuilder().longName(optionLongForm).withArgument().argumentName(defaultValue).optionalArgument().description(
                        description).build());
            } else {
                options.add(new CommandOptionBuilder().longName(optionLongForm).withArgument().argumentName(optionLongForm)
                        .description(description).build(optionShortForm));
            }
        } else {
            options.add(new CommandOptionBuilder().longName(optionLongForm).description(description).build(optionShortForm));
        }
    }

    /**
     * Settings are resolved in layers: local defaults, then the config file, then command-line
     * values. Only after that are users, databases, ACLs, logging, the connection test and the
     * listening parameters applied to the daemon. All of this is called before deamon.start().
     */
    public static void runRemotingServer(RemotingServer deamon, ParsedOptions args, String defaultServiceName) throws Exception {
        deamon.setServiceName(defaultServiceName);

        CommandOptions options = buildOptions();
        HelpPrinter formatter = new HelpPrinter();

        try {
            // With help requested, only the usage text is printed and the server is not started.
            if (args.hasOption(HELP_SHORT)) {
                formatter.printHelp(defaultServiceName, options);
            } else {


                //parse the arguments from either the command line or the wrapper
                String database_Connection_String = "";
                String userName = "";
                String password = "";
                // These defaults match the values stated in the option help texts.
                int port = 3306;
                int maxConnections = 25;
                int sessionTimeout = 20;
                int clientTimeout = 7200;
                String protocol = MYSQL_PROTOCOL;     //default
                String default_Connection_String = null;
                String default_Database_Name = "";
                int verbosity = 1;
                int logFormat = 2;
                String logfile = null;
                String configFileToUse = DEFAULT_CONFIG_FILE;

                ConfigFile configFileStream = null;                                                         // stream to read config file
                Hashtable databaseConnections = new Hashtable();                 // Defined databaseNames
                Vector definedDatabaseNames = null;                                         // Defined databaseNames
                Vector definedUserNames = null;                                             // Defined usernames
                Vector definedACLNames = null;                                              // Defined acl names
                Hashtable definedACLData = new Hashtable();                 // Defined acl data
                String certFile = "";                       // Path to cert file
                String certStoreSubject = "";
                String certPassword = "";               // password of the certificate file is stored

                //the protocol command line option is applied first; the config file may override it
                if (args.hasOption(PROTOCOL_SHORT)) {
                    protocol = args.getOptionValue(PROTOCOL_SHORT);
                }
                deamon.setProtocol(protocol);

                //parse the configuration file.  the command line connection data overrides the connection info in the config file
                if (args.hasOption(CONFIG_FILE_SHORT)) {
                    configFileToUse = args.getOptionValue(CONFIG_FILE_SHORT);
                }
                deamon.initializeProtocol();
                // A config path that does not exist is skipped without error, so the run continues
                // on command-line values alone.
                if (!ConfigUtil.isNullOrEmpty(configFileToUse)) {
                    if (ConfigUtil.fileExists(configFileToUse)) {

                        configFileStream = ConfigFile.load(configFileToUse);
                        if (null != configFileStream) {

                            if (configFileStream.hasSection(COMMON_SECTION)) {
                                if (!ConfigUtil.isNullOrEmpty(configFileStream.getValue(COMMON_SECTION, PROTOCOL))) {
                                    protocol = configFileStream.getValue(COMMON_SECTION, PROTOCOL);
                                    deamon.setProtocol(protocol);
                                    deamon.initializeProtocol();
                                }
                            }

                            // The per-protocol section is mysqld unless the protocol is TDS, so
                            // the port and limits are read from the section matching the active
                            // protocol.
                            String section_to_use = MYSQLD_SECTION;
                            if (null != protocol && protocol.equalsIgnoreCase(TDS_PROTOCOL)) {
                                section_to_use = TDSD_SECTION;
                            }
                            if (configFileStream.hasSection(section_to_use)) {

                                if (!ConfigUtil.isNullOrEmpty(configFileStream.getValue(section_to_use, PORT))) {
                                    // A non-numeric value makes parseInt throw. The outer catch
                                    // turns that into the generic startup failure.
                                    port = Integer.parseInt(configFileStream.getValue(section_to_use, PORT));
                                }

                                if (!ConfigUtil.isNullOrEmpty(configFileStream.getValue(section_to_use, MAX_CONNECTIONS))) {
                                    maxConnections = Integer.parseInt(configFileStream.getValue(section_to_use, MAX_CONNECTIONS));
                                }

                                if (!ConfigUtil.isNullOrEmpty(configFileStream.getValue(section_to_use, SESSION_TIMEOUT))) {
                                    sessionTimeout = Integer.parseInt(configFileStream.getValue(section_to_use, SESSION_TIMEOUT));
                                }

                                if (!ConfigUtil.isNullOrEmpty(configFileStream.getValue(section_to_use, CLIENT_TIMEOUT))) {
                                    clientTimeout = Integer.parseInt(configFileStream.getValue(section_to_use, CLIENT_TIMEOUT));
                                }

                                if (!ConfigUtil.isNullOrEmpty(configFileStream.getValue(section_to_use, VERBOSITY))) {
                                    verbosity = Integer.parseInt(configFileStream.getValue(section_to_use, VERBOSITY));
                                }

                                // Unlike the other keys, logfile is taken even when empty or
                                // missing, which resets it to whatever the section holds.
                                logfile = configFileStream.getValue(section_to_use, LOGFILE);

                                if (!ConfigUtil.isNullOrEmpty(configFileStream.getValue(section_to_use, SSL_CERT))) {
                                    certFile = configFileStream.getValue(section_to_use, SSL_CERT);
                                }

                                if (!ConfigUtil.isNullOrEmpty(configFileStream.getValue(section_to_use, SSL_SUBJECT))) {
                                    certStoreSubject = configFileStream.getValue(section_to_use, SSL_SUBJECT);
                                }

                                if (!ConfigUtil.isNullOrEmpty(configFileStream.getValue(section_to_use, SSL_PASSWORD))) {
                                    certPassword = configFileStream.getValue(section_to_use, SSL_PASSWORD);
                                }

                                if (!ConfigUtil.isNullOrEmpty(configFileStream.getValue(section_to_use, LOG_FORMAT))) {
                                    logFormat = clampLogFormat(Integer.parseInt(configFileStream.getValue(section_to_use, LOG_FORMAT)));
                                }
                                // The rotation scheme key is read after the log format key, so
                                // when both are present it wins. Both pass through clampLogFormat.
                                if (!ConfigUtil.isNullOrEmpty(configFileStream.getValue(section_to_use, LOG_ROTATION_SCHEME))) {
                                    logFormat = clampLogFormat(Integer.parseInt(configFileStream.getValue(section_to_use, LOG_ROTATION_SCHEME)));
                                }
                            }

                            if (configFileStream.hasSection(USERS_SECTION)) {
                                definedUserNames = configFileStream.getKeys(USERS_SECTION);
                            }

                            if (configFileStream.hasSection(DATABASES_SECTION)) {
                                definedDatabaseNames = configFileStream.getKeys(DATABASES_SECTION);
                            }

                            if (configFileStream.hasSection(ACL_SECTION)) {
                                definedACLNames = configFileStream.getKeys(ACL_SECTION);
                                // Each ACL entry maps a database name to a comma-separated list of
                                // users, stored as the split array under the same key.
                                for (String name : (Vector<String>)definedACLNames) {
                                    definedACLData.put(name,
                                    		ConfigUtil.split(configFileStream.getValue(ACL_SECTION, name), ","));
                                }
                            }

                            // mysql_vars entries become daemon properties whatever the protocol.
                            // Keys and values are trimmed, and a key with no value would fail on
                            // trim.
                            if (configFileStream.hasSection(MYSQL_VARS_SECTION)) {
                                Vector mysqlVarsKeys = configFileStream.getKeys(MYSQL_VARS_SECTION);

                                if (null != mysqlVarsKeys) {
                                    for (String key : (Vector<String>)mysqlVarsKeys) {
                                        String val = configFileStream.getValue(MYSQL_VARS_SECTION, key);
                                        deamon.setProperty(key.trim(), val.trim());
                                    }
                                }
                            }
                            // The config section holds extra daemon properties, applied only for
                            // the TDS protocol.
                            if (protocol.equalsIgnoreCase(TDS_PROTOCOL) && configFileStream.hasSection(CONFIG_SECTION)) {
                                // TDS has private props which we pass in
                                Vector configKeys = configFileStream.getKeys(CONFIG_SECTION);

                                if (null != configKeys) {
                                    for (String key : (Vector<String>)configKeys) {
                                        String val = configFileStream.getValue(CONFIG_SECTION, key);
                                        deamon.setProperty(key.trim(), val.trim());
                                    }
                                }
                            }

                        }
                    }
                }

                //process the remaining arguments
                if (args.hasOption(CONNECTION_SHORT)) {
                    default_Connection_String = args.getOptionValue(CONNECTION_SHORT);
                }

                if (args.hasOption(DATABASE_SHORT)) {
                    database_Connection_String = args.getOptionValue(DATABASE_SHORT);
                }

                if (args.hasOption(USER_SHORT)) {
                    userName = args.getOptionValue(USER_SHORT);
                }

                if (args.hasOption(PASSWORD_SHORT)) {
                    password = args.getOptionValue(PASSWORD_SHORT);
                }

                if (args.hasOption(PORT_SHORT)) {
                    port = Integer.parseInt(args.getOptionValue(PORT_SHORT));
                }

                if (args.hasOption(MAX_CONNECTIONS_SHORT)) {
                    maxConnections = Integer.parseInt(args.getOptionValue(MAX_CONNECTIONS_SHORT));
                }

                if (args.hasOption(SESSION_TIMEOUT)) {
                    sessionTimeout = Integer.parseInt(args.getOptionValue(SESSION_TIMEOUT));
                }

                if (args.hasOption(CLIENT_TIMEOUT)) {
                    clientTimeout = Integer.parseInt(args.getOptionValue(CLIENT_TIMEOUT));
                }

                if (args.hasOption(VERBOSITY_SHORT)) {
                    verbosity = Integer.parseInt(args.getOptionValue(VERBOSITY_SHORT));
                }

                if (args.hasOption(LOGFILE_SHORT)) {
                    logfile = args.getOptionValue(LOGFILE_SHORT);
                }

                if (args.hasOption(LOG_FORMAT_SHORT)) {
                    logFormat = clampLogFormat(Integer.parseInt(args.getOptionValue(LOG_FORMAT_SHORT)));
                }


                //now lets start setting some server props with the parameters obtained above
                deamon.setProperty(RemotingServer.VERBOSITY_PROPERTY, Integer.valueOf(verbosity));

                deamon.setProperty(RemotingServer.LOGFILE_PROPERTY, logfile);
                deamon.setProperty(RemotingServer.LOG_FORMAT_PROPERTY, Integer.valueOf(logFormat));

                deamon.initializeLogging();

                if (!ConfigUtil.isNullOrEmpty(certFile)) {
	                if (ConfigUtil.fileExists(certFile)) {
		                // certificate store type: 2 for .pfx files, 6 otherwise
		                int sslOption = 6;
		                if (ConfigUtil.equalsIgnoreCase(".pfx",ConfigUtil.getExtension(certFile))){
		                	sslOption = 2;
		                }

		                deamon.setSslCertificate(sslOption, certFile, certPassword, certStoreSubject);
	                }
				}

                //get the usernames and passwords
                if (ConfigUtil.isNullOrEmpty(userName)) {
                    //we should get them from the config file
                    if (null != configFileStream) {//was a config file stream was sent in?
                        if (null != definedUserNames) {
                            for (String key : (Vector<String>)definedUserNames) {
                                deamon.addUser(key.trim(), configFileStream.getValue(
                                        USERS_SECTION, key));
                                deamon.enableUser(key.trim());
                            }
                        }
                    }
                } else {
                    if (!ConfigUtil.isNullOrEmpty(password)) {
                        deamon.addUser(userName.trim(), password);
                        deamon.enableUser(userName.trim());
                    } else {
                        //we should take the user from the command line, but get the password from the config file
                        if (null != configFileStream) {//was a config file stream was sent in?
                            if (null != definedUserNames) {
                                for (String key : (Vector<String>)definedUserNames) {
                                    if (ConfigUtil.equalsIgnoreCase(key.trim(), userName.trim())) {
                                        deamon.addUser(key.trim(), configFileStream
                                                .getValue(USERS_SECTION, key));
                                        deamon.enableUser(key.trim());
                                    }
                                }
                            }
                        }
                    }
                }


                // When a connection string is given but no database name and no databases section,
                // the database gets the driver's default schema name so it can still be
                // registered.
                if (ConfigUtil.isNullOrEmpty(database_Connection_String) && !ConfigUtil.isNullOrEmpty(default_Connection_String) && null == definedDatabaseNames) {
                    database_Connection_String = EbayConnectionBase.DEFAULT_SCHEMA;
                }

                //process the database connections
                //a connection string can be specified on the command line, or one or more named connection strings can be specified in the config file
                if (ConfigUtil.isNullOrEmpty(database_Connection_String)) {
                    //we should get them from the config file
                    if (null != configFileStream) {//was a config file stream was sent in?
                        if (null != definedDatabaseNames) {
                        	//A configuration file exists, and no database was passed in on the command line.
                        	//Read and decode the connection string values for all 'databases' named in the config file
                            //use connection string from cmd line
                            boolean useConnectionStringFromCmdLine = !ConfigUtil.isNullOrEmpty(default_Connection_String);

                            for (String key : (Vector<String>)definedDatabaseNames) {
                                String conn_String = "";

                                if (useConnectionStringFromCmdLine) {
                                    conn_String = (default_Connection_String);
                                } else {    //use connection string from config file
                                    conn_String = (configFileStream.getValue(
                                            DATABASES_SECTION, key));
                                }

                                //decode the connection string
                                String enPass = conn_String;
                                // Every connection string is decoded before use, whether it came
                                // from the command line or the config file.
                                conn_String = ConnectionStringDecoder.decode(enPass);

                                deamon.addDatabase(key.trim(), conn_String.trim());

                                // save in the hashtable for later when we want to start the database
                                databaseConnections.put(key.trim().toUpperCase(), conn_String.trim());

                            }
                            // The first configured database's string becomes the default, which is
                            // later tested and checked for emptiness.
                            if (!useConnectionStringFromCmdLine && null != definedDatabaseNames && definedDatabaseNames.size() > 0) {
                            	//Use the first named database as a default
                                default_Connection_String = ((String) databaseConnections.get(
                                        ((String) definedDatabaseNames.get(0)).trim().toUpperCase()));
                            }
                        }
                    }
                } else {
                    // A database is named on the command line, take the connection string from cmd line or from the config file
                    if (!ConfigUtil.isNullOrEmpty(default_Connection_String)) {
                        //we should get the connection string from the command line, but get the other info from the config file

                    	// decode the connection string
                        String enPass = default_Connection_String;
                        default_Connection_String = ConnectionStringDecoder.decode(enPass);

                        deamon.addDatabase(database_Connection_String.trim(),
                        		default_Connection_String.trim());
                    } else {
                        //we should take the connection info from the config file
                        if (null != configFileStream) {//was a config file stream was sent in?
                            if (null != definedDatabaseNames) {
                                for (String key : (Vector<String>)definedDatabaseNames) {
                                    String conn_String = configFileStream.getValue(
                                            DATABASES_SECTION, key);

                                    //decode the connection string
                                    String enPass = conn_String;
                                    conn_String = ConnectionStringDecoder.decode(enPass);

                                    // Only the config entry whose name matches the command-line
                                    // database is registered. If none matches,
                                    // default_Connection_String stays null and startup fails
                                    // below.
                                    if (ConfigUtil.equalsIgnoreCase(key.trim(), database_Connection_String
                                            .trim())) {
                                        default_Connection_String = conn_String;
                                        deamon.addDatabase(key.trim(),
                                                conn_String.trim());
                                    }
                                }
                            }
                        }
                    }

                    // save in the hashtable for later when we want to start the database
                    if (default_Connection_String != null)
                    databaseConnections.put(database_Connection_String.trim().toUpperCase(), default_Connection_String.trim());

                }

                // The first connection string that has a driver key, matched case-insensitively,
                // sets the daemon's driver property. Hashtable iteration order is unspecified, so
                // with several databases the one chosen is not fixed.
                if (databaseConnections.size() > 0) {
                    Iterator iter = databaseConnections.values().iterator();
                    while (iter.hasNext()) {
                    	String connStrValue = (String)iter.next();
                    	Hashtable connString  = ItemCollector.parse(connStrValue);
                    	String driverName =  findValueIgnoreCase(connString, RemotingServer.DRIVER_PROPERTY);
                    	if (driverName!=null) {
                    		deamon.setProperty(RemotingServer.DRIVER_PROPERTY, driverName);
                    		break;
                    	}
                    }
                }

                //process the acl lists
                if (null != definedACLNames) {
                	  for (String key : (Vector<String>)definedACLNames) {
                      	String[] aclList = (String[]) definedACLData.get(key);
                      	if (null != aclList) {
                      		for (String user : aclList) {
			                        deamon.grantAccess(key.trim(), user.trim());
                    		}
		                  }
	          		}
                } else {
                	// without an acl section all configured databases are available to all configured users
                	if (null != definedDatabaseNames && null != definedUserNames) {
		                // This repeats the enclosing check, so it always holds here.
		                if (null != definedDatabaseNames && null != definedUserNames) {
		                	for (String database : (Vector<String>)definedDatabaseNames) {
		                		for (String user : (Vector<String>)definedUserNames) {
		                			deamon.grantAccess(database.trim(), user.trim());
		                		}
		                	}
		                }
                  } else {
                  	// grant the command line user access to the command line database
                  	deamon.grantAccess(database_Connection_String.trim(), userName.trim());
							}
                }

                // A startup line is appended to the resolved log file. If writing fails, only an
                // error is logged and startup goes on.
                try {
                	ConfigUtil.appendLine(Messages.format("{0} remoting server is starting.",
                			new Object[] {
	                		defaultServiceName
                	}), LogFileNames.resolve(logfile, logFormat));
                } catch (ConfigException e1) {
                	deamon.logError(Messages.format("The remoting server can't write to the log file at '{0}'. Error: {1}.", new Object[] {LogFileNames.resolve(logfile, logFormat)
                		, e1.getMessage()}));
                }


                // This check comes after all grants, so a missing connection string fails only
                // after the daemon has been configured. The catch below then stops it.
                if (ConfigUtil.isNullOrEmpty(default_Connection_String)) {
                    throw Messages.error("",
                            "The connection string cannot be empty.",
                            new Object[] {});
                }

                // Connection strings are logged only through toLogString.
                if (!ConfigUtil.isNullOrEmpty(database_Connection_String)) {
                    deamon.logInfo(Messages.format("The database [{0}] connection string is {1}.",
                        new Object[] {
                            database_Connection_String,
                            ConfigUtil
                                    .toLogString(default_Connection_String)}));

                } else {
                	if (null != definedDatabaseNames) {
                  	for (String database : (Vector<String>)definedDatabaseNames) {
												String connstring = (String) databaseConnections.get(database.trim().toUpperCase());
	                			deamon.logInfo(Messages.format("The database [{0}] connection string is {1}.",
	                                new Object[] {
	                                        database,
	                                        ConfigUtil
	                                                .toLogString(connstring)}));
                    }
                	}
                }

                // test the connection string
                String test_database = "";
                // The test option tests the named database if it is known, matched
                // case-insensitively. Otherwise, or when the option is absent, the default string
                // is tested. A failed test throws before the server starts.
                if (args.hasOption(TEST)) {
                	test_database = args.getOptionValue(TEST);
                	if (!ConfigUtil.isNullOrEmpty(test_database) && databaseConnections.containsKey(test_database.toUpperCase())) {
                		deamon.testConnection((String)databaseConnections.get(test_database.toUpperCase()));
                	} else {
	                    deamon.testConnection(default_Connection_String);
									}
                } else {
                  deamon.testConnection(default_Connection_String);
								}
									deamon.logInfo(Messages.get("Connection test successful."));

                deamon.setPort(port);

                // set the maximum number of tcp connections
                deamon.setMaxConnections(maxConnections);

                // set the session timeouts
                deamon.setSessionTimeout(sessionTimeout);
                // A client timeout of zero or less leaves the daemon's own setting untouched.
                if (clientTimeout > 0)
                	deamon.setClientTimeout(clientTimeout);

                deamon.start();
                deamon.logInfo(Messages.format("{0} running on port {1}.",
                        new Object[] {
                                deamon.getName(),
                                "" + port}));
            }
        } catch (Exception e) {
            deamon.logError(Messages.format("Error: {0}",
                    new Object[] {
                            ConfigUtil.describe(e)}));
            formatter.printHelp(defaultServiceName, options);
            if (deamon != null) {
            	try {
                deamon.stop();
            	} catch ( Exception ex) {}
            }
            throw Messages.error("RemotingException",
                    "The remoting daemon cannot be started.", new Object[] {});
        }
    }

    /**
     * Option definitions shared by argument parsing and help output. The short names here must
     * match those checked in runRemotingServer and main.
     */
    public static CommandOptions buildOptions() throws ConfigException
	{
		CommandOptions options = new CommandOptions();

		addOption(options, HELP, HELP_SHORT, Messages.get("Display this help and exit."));
		addBooleanOption(options, DATABASE, DATABASE_SHORT, Messages.get("The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line."), true);
		addBooleanOption(options, USER, USER_SHORT, Messages.get("The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access."), true);
		addBooleanOption(options, PASSWORD, PASSWORD_SHORT, Messages.get("The password for the user specified with the user option. If both user and password are set on the command line, the users section in the config file is ignored."), true);
		addBooleanOption(options, CONNECTION, CONNECTION_SHORT, Messages.get("The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file."), true);
		addBooleanOption(options, PORT, PORT_SHORT, Messages.get("The port number to use to listen for TCP/IP connections. The default is 3306."), true);
		addBooleanOption(options, MAX_CONNECTIONS, MAX_CONNECTIONS_SHORT, Messages.get("The maximum number of allowed TCP/IP connections. The default value is 25 connections."), true);
		// The two timeout options have no short name, so runRemotingServer checks them by their
		// long names.
		addBooleanOption(options, SESSION_TIMEOUT, null, Messages.get("The session timeout time in seconds. The default is 20."), true);
		addBooleanOption(options, CLIENT_TIMEOUT, null, Messages.get("The client inactivity timeout time in seconds. The default is 7200."), true);

		addBooleanOption(options, CONFIG_FILE, CONFIG_FILE_SHORT, Messages.get("The path of the configuration file for the daemon."), true);
		addBooleanOption(options, PROTOCOL, PROTOCOL_SHORT, Messages.get("The protocol used for remoting. The options are MYSQL or TDS. The default value is MYSQL."), true);
		addBooleanOption(options, LOGFILE, LOGFILE_SHORT, Messages.get("The path of the logfile."), true);
		addBooleanOption(options, LOG_FORMAT, LOG_FORMAT_SHORT, Messages.get("How the log file is rotated: 0 (one file), 1 (a file a day), 2 (a file a week) or 3 (a file a month)."), true);
		addBooleanOption(options, VERBOSITY, VERBOSITY_SHORT, Messages.get("The verbosity of the log. The options are 1 (errors only) or 2 (informational). The default is 1."), true);
		// The test option has an empty short name and an optional argument. Without an argument,
		// the default connection string is tested.
		addOptionWithDefault(options, TEST, "", Messages.get("The database to test the connection with. If this property is not specified, the default database is used."), "Database");

		addOption(options, NODE_ID, NODE_ID_SHORT, Messages.get("Displays the NodeId of this machine."));
		addOption(options, BUILD, BUILD_SHORT, Messages.get("Displays the build number of this JDBC driver."));
		addOption(options, LICENSE, LICENSE_SHORT, Messages.get("Installs the license on this machine. This option will prompt you for the type of license and other details."));
		addOption(options, VERSION, null, Messages.get("Displays the version of the driver."));

		return options;
	}

	/**
	 * The informational options are checked in a fixed order: version, build, node id, then
	 * license. Only the first one present is acted on, and only if none is present is the server
	 * run. Any exception is printed and the process exits with status 1.
	 */
	public static void main(String[] argv)
	{
		try {
			ParsedOptions options = parseArguments(argv);
			if (options.hasOption(VERSION)) {
				System.out.println(EbayDriverInfo.getInfoValue("Product") + " " + EbayDriverInfo.getInfoValue("Version"));
			} else if (options.hasOption(BUILD_SHORT)) {
				System.out.println(EbayDriverInfo.buildNumber);
			} else if (options.hasOption(NODE_ID_SHORT)) {
				System.out.println(EbayDriverInfo.getInfoValue("NodeId"));
			} else if (options.hasOption(LICENSE_SHORT)) {
				cdata.jdbc.ebay.ebay2019LicenseInstaller installer = new cdata.jdbc.ebay.ebay2019LicenseInstaller();
				installer.setResponseReader(new java.io.InputStreamReader(System.in));
				installer.install();
			} else {
				// The service name is the default config file name with its last extension
				// removed.
				runRemotingServer(new RemotingServer(), options, DEFAULT_CONFIG_FILE.substring(0, DEFAULT_CONFIG_FILE.lastIndexOf('.')));
			}
		} catch (Exception e) {
			System.err.println(ConfigUtil.describe(e));
			System.exit(1);
		}
	}

	/**
	 * Parses against a fresh option set each time, so parsing and help always agree.
	 */
	public static ParsedOptions parseArguments(String[] commandLine) throws Exception
	{
		return new ArgumentParser().parse(buildOptions(), commandLine);
	}

    /**
     * Keeps rotation formats 0 to 3 as given and maps anything else to 1. For example, 7 becomes 1
     * and -1 becomes 1.
     */
    private static int clampLogFormat(int format) {
        switch (format) {
            case 0:
            case 1:
            case 2:
            case 3:
                return format;
            default:
                return 1;
        }
    }

    /**
     * Scans keys linearly and returns the value of the first key equal to the given one ignoring
     * case. Returns null for a null or empty table or when no key matches.
     */
    private static String findValueIgnoreCase(Hashtable<String, String> values, String key) {
        if (null != values) {
            if (values.size() > 0) {
                for (String k : values.keySet()) {
                    if (ConfigUtil.equalsIgnoreCase(k, key)) {
                        return values.get(k);
                    }
                }
            }
        }
        return null;
    }

}
