package DordeNor;

import java.util.Hashtable;

/**
 * Tests of a request on how its statement reaches the scripts.
 */
public class RequestUtil {

	/**
	 * Whether statements go to the data source as they are (QueryPassthrough), without parameters built from them.
	 */
	public static boolean isPassthrough(ConnectionSettings config, ServiceRequest request) {
		return config.getBoolean("QueryPassthrough", false);
	}

	/**
	 * Whether the request carries values of its own for the script, beside the description of the script.
	 */
	public static boolean overridesSettings(ServiceRequest request, ConnectionSettings config) {
		Hashtable<String, Object> attributes = request.getAttributes();
		if (attributes == null) {
			return false;
		}
		for (String key : attributes.keySet()) {
			if (!ScriptMetadataProvider.SCRIPT_INFO_KEY.equals(key)) {
				return true;
			}
		}
		return false;
	}
}
