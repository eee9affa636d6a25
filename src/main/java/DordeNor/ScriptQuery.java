package DordeNor;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

/**
 * The query that calls a script with inputs: <code>name?input=value&amp;...</code>, the values URL-encoded.
 */
public class ScriptQuery {

	public static String build(String scriptName, Hashtable params) {
		StringBuilder sb = new StringBuilder(scriptName);
		char sep = '?';
		for (Object o : params.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			if (e.getValue() == null) {
				continue;
			}
			sb.append(sep).append(URLEncoder.encode(e.getKey().toString(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(e.getValue().toString(), StandardCharsets.UTF_8));
			sep = '&';
		}
		return sb.toString();
	}

	/**
	 * The name a query calls: the text before its <code>?</code>.
	 */
	public static String nameOf(String query) {
		int q = query.indexOf('?');
		return q < 0 ? query : query.substring(0, q);
	}

	/**
	 * Adds the inputs of a query to the item.
	 */
	public static void addInputs(String query, ConfigSource into) {
		int q = query.indexOf('?');
		if (q < 0) {
			return;
		}
		for (String pair : query.substring(q + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.append(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}
}
