package DordeNor;

/**
 * What a server hands a new session: its copy of the system variables, the server's databases and
 * users, the manager of their definitions, and the first values of the session's status flags.
 */
final class SessionOptions
{
	/**
	 * Autocommit when the session's autocommit variable has no value.
	 */
	public boolean defaultOnFlag = true;
	/**
	 * Backslashes in strings taken as they are, when the session's no_backslash_escapes variable has no value.
	 */
	public boolean defaultOffFlag;
	public SessionSettings settings;
	public DDLManager manager;
	public CatalogList catalogs;
}
