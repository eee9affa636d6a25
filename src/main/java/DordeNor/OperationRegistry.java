package DordeNor;

import java.util.Hashtable;

/**
 * The operations that scripts can call, by name (case-insensitive), each with the class that does it.
 */
public class OperationRegistry {

	private static final Hashtable<String, String> operations = new Hashtable<String, String>();

	static {
		register("ebayPaymentBatchReader", "DordeNor.PaymentBatchReader");
		register("ebayErrorOnlyRequest", "DordeNor.ErrorOnlyRequest");
		register("ebayDsrSummaryRequest", "DordeNor.DsrSummaryRequest");
		register("ebayStartDownloadJob", "DordeNor.StartDownloadJobCommand");
		register("ebayDownloadFile", "DordeNor.DownloadFileOperation");
		register("ebayGetOAuthAuthorizationURL", "DordeNor.EbayAuthTokenFetcher");
		register("ebayGetOAuthAccessToken", "DordeNor.EbayAuthFunction");
		register("ebayRefreshOAuthAccessToken", "DordeNor.OAuthRefreshHandler");
		register("closeConnections", "DordeNor.CloseConnectionsCommand");
	}

	public static void register(String name, String className) {
		operations.put(name.toLowerCase(), className);
	}

	public static void register(String name, Class<? extends Command2> operationClass) {
		register(name, operationClass.getName());
	}

	public static boolean contains(String name) {
		return name != null && operations.containsKey(name.toLowerCase());
	}

	/**
	 * Returns a new instance of the operation registered under the name.
	 */
	public static Command2 create(String name) throws ConfigException {
		String className = name == null ? null : operations.get(name.toLowerCase());
		if (className == null) {
			throw new ConfigException("rsb:call", "Unknown operation: " + name + ".");
		}
		try {
			return (Command2) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError | ClassCastException ex) {
			throw new ConfigException("rsb:call", "Could not load the operation " + name + ": " + ex, ex);
		}
	}
}
