package DordeNor;

import java.util.Hashtable;

/**
 * What a request was told while its rows are read: that it is broken off (<code>broken</code>) or cancelled
 * (<code>cancelled</code>), as attributes of the request set to true.
 */
public class RequestSignals {

	public static boolean isBroken(ServiceRequest request) {
		return isSet(request, "broken");
	}

	public static boolean isCancelled(ServiceRequest request) {
		return isSet(request, "cancelled");
	}

	private static boolean isSet(ServiceRequest request, String signal) {
		Hashtable<String, Object> attributes = request == null ? null : request.getAttributes();
		Object value = attributes == null ? null : attributes.get(signal);
		return value != null && ConfigUtil.toBoolean(value.toString(), false);
	}
}
