package DordeNor;

/**
 * A provider that can send a query or a command to its data source as it is, and read the keys of its tables.
 */
public interface NativeQuerySupport {

	RecordSource runQuery(String query) throws Exception;

	RecordSource runCommand(String command) throws Exception;

	/**
	 * The key columns of the tables that match; <code>scope</code> is that of
	 * java.sql.DatabaseMetaData.getBestRowIdentifier.
	 */
	KeyInfo[] getKeyInfo(String catalog, String schemaPattern, String tableNamePattern, int scope) throws Exception;
}
