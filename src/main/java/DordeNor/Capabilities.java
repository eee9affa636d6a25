package DordeNor;

/**
 * What a database a session writes to can do: transactions, and the SQL it lists as its capabilities
 * (null when it does not list them: then it does everything).
 */
public class Capabilities {

	/** Operations tested with {@link #supports(int)}. */
	public static final int CREATE_TABLE = 1;
	public static final int ALTER_TABLE = 2;
	public static final int DROP_TABLE = 4;

	public boolean supportsTransactions = true;
	public String[] sqlCapabilities;

	/**
	 * Whether all the operations of a mask (CREATE_TABLE, ALTER_TABLE, DROP_TABLE) are supported.
	 */
	public boolean supports(int operations) {
		if (sqlCapabilities == null) {
			return true;
		}
		if ((operations & CREATE_TABLE) != 0 && !ConfigUtil.contains(sqlCapabilities, "CREATE")) {
			return false;
		}
		if ((operations & ALTER_TABLE) != 0 && !ConfigUtil.contains(sqlCapabilities, "ALTER")) {
			return false;
		}
		return (operations & DROP_TABLE) == 0 || ConfigUtil.contains(sqlCapabilities, "DROP");
	}
}
