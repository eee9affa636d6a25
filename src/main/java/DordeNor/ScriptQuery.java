package DordeNor;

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
}
