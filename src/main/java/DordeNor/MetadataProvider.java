package DordeNor;

/**
 * A provider of the chain that serves tables of its own (the system tables) and describes their columns.
 */
public interface MetadataProvider extends DataProvider {

	void setConnection(Connection3 connection);

	Connection3 getConnection();

	/**
	 * Analyses a request the provider is to run.
	 */
	RequestContext2 createContext(ServiceRequest request) throws Exception;

	/**
	 * The context of a request the provider does not analyse.
	 */
	RequestContext2 createEmptyContext(ServiceRequest request) throws Exception;

	/**
	 * The columns of a table the provider serves.
	 * @throws ConfigException when it does not serve the table
	 */
	ColumnDescriptor[] getMetaColumns(String catalog, String schema, String table) throws Exception;
}
