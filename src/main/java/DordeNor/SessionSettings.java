package DordeNor;

import java.util.TimeZone;

/**
 * The system variables of the MySQL server with their first values; each session works on a copy.
 * The values can be changed from the configuration ([mysql_vars]) and, where settable, by SET.
 */
class SessionSettings
	extends SessionVariables
{
	/**
	 * Variable whose default is on: autocommit, reported in the status of each reply.
	 */
	public static final String DEFAULT_ON_KEY = AUTOCOMMIT;
	/**
	 * Variable whose default is off: whether a backslash in a string is taken as it is, reported in the
	 * status of each reply so that clients escape quotes by doubling them.
	 */
	public static final String DEFAULT_OFF_KEY = "no_backslash_escapes";

	public SessionSettings( final SettingListener listener )
	{
		super( false, listener );
		define( VERSION, "5.7.0-" + EbayDriverInfo.getInfoValue( "Version" ), false );
		define( VERSION_COMMENT, EbayDriverInfo.getInfoValue( "Product" ), false );
		define( "protocol_version", "10", false );
		define( "version_compile_os", System.getProperty( "os.name" ), false );
		define( "license", "Commercial", false );
		define( "lower_case_table_names", "1", false );
		define( AUTOCOMMIT, "1", true );
		define( DEFAULT_OFF_KEY, "0", true );
		define( "auto_increment_increment", "1", true );
		define( CHARACTER_SET_CLIENT, "utf8", true );
		define( CHARACTER_SET_CONNECTION, "utf8", true );
		define( CHARACTER_SET_RESULTS, "utf8", true );
		define( "character_set_database", "utf8", true );
		define( "character_set_server", "utf8", true );
		define( "character_set_system", "utf8", false );
		define( COLLATION_CONNECTION, "utf8_general_ci", true );
		define( "collation_database", "utf8_general_ci", true );
		define( "collation_server", "utf8_general_ci", true );
		define( "init_connect", "", true );
		define( "interactive_timeout", "28800", true );
		define( WAIT_TIMEOUT, "28800", true );
		define( "net_write_timeout", "60", true );
		define( "net_read_timeout", "30", true );
		define( MAX_ALLOWED_PACKET, "16777216", true );
		define( "net_buffer_length", "16384", true );
		define( "query_cache_size", "0", true );
		define( "query_cache_type", "OFF", true );
		define( "sql_mode", "", true );
		define( "sql_select_limit", "18446744073709551615", true );
		define( "sql_auto_is_null", "0", true );
		define( "sql_safe_updates", "0", true );
		define( "system_time_zone", TimeZone.getDefault().getID(), false );
		define( "time_zone", "SYSTEM", true );
		define( "tx_isolation", "READ-COMMITTED", true );
		define( "transaction_isolation", "READ-COMMITTED", true );
		define( "tx_read_only", "0", true );
		define( "transaction_read_only", "0", true );
		define( "performance_schema", "0", false );
	}

	@Override
	public SessionSettings clone()
	{
		return (SessionSettings) super.clone();
	}
}
