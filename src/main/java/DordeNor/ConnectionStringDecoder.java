package DordeNor;

/**
 * Reads a connection string as written in the daemon's configuration: a value wrapped in
 * double quotes is unwrapped; any other value is used as written.
 */
public class ConnectionStringDecoder {

	public static String decode(String value) {
		if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
			return value.substring(1, value.length() - 1);
		}
		return value;
	}
}
