package DordeNor;

/**
 * A connection that holds a provider chain.
 */
public interface DataAccessConnection {

	/**
	 * The top link of the connection's provider chain.
	 */
	DataProvider getTopDataAccess();
}
