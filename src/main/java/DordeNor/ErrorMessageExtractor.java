package DordeNor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Reads the message of an HTTP error response: the values at the error message and error code paths of
 * an XML or JSON body (<code>/error/message</code>; JSON paths may start with <code>/json</code>), or the
 * body itself. A retry rule whose path holds its value turns the error into a retryable one.
 */
public class ErrorMessageExtractor {

	public static String extract(String body, String contentType, String statusCode, String defaultMessage,
			Vector<String> messagePaths, Vector<String> codePaths, Vector<HttpStatusException> retryRules) throws ConfigException {
		if (ConfigUtil.isNullOrEmpty(body) || body.trim().length() == 0) {
			return defaultMessage;
		}
		String text = body.trim();
		boolean json = (contentType != null && contentType.toLowerCase().contains("json")) || text.startsWith("{") || text.startsWith("[");
		boolean xml = !json && ((contentType != null && contentType.toLowerCase().contains("xml")) || text.startsWith("<"));
		JsonNode jsonDoc = null;
		XmlNode4 xmlDoc = null;
		try {
			if (json) {
				jsonDoc = new JsonNode();
				jsonDoc.load(text);
			} else if (xml) {
				xmlDoc = new XmlNode4();
				xmlDoc.load(text);
			}
		} catch (EngineRuntimeException ex) {
			jsonDoc = null;
			xmlDoc = null;
		}

		String message = join(values(jsonDoc, xmlDoc, messagePaths));
		String code = join(values(jsonDoc, xmlDoc, codePaths));
		String result = ConfigUtil.isNullOrEmpty(message) ? text : message;
		if (!ConfigUtil.isNullOrEmpty(code)) {
			result = code + ": " + result;
		}

		if (retryRules != null) {
			for (HttpStatusException rule : retryRules) {
				List<String> found = values(jsonDoc, xmlDoc, oneOf(rule.getPath()));
				for (String v : found) {
					if (rule.matches(v)) {
						throw new HttpStatusException(statusCode, result, rule.getWaitTime());
					}
				}
			}
		}
		return result;
	}

	private static Vector<String> oneOf(String path) {
		Vector<String> v = new Vector<String>();
		if (path != null) {
			v.add(path);
		}
		return v;
	}

	private static List<String> values(JsonNode jsonDoc, XmlNode4 xmlDoc, Vector<String> paths) {
		List<String> out = new ArrayList<String>();
		if (paths == null) {
			return out;
		}
		for (String path : paths) {
			if (jsonDoc != null) {
				String p = path.startsWith("/json") ? path.substring(5) : path;
				if (jsonDoc.exists(p)) {
					try {
						jsonDoc.setXPath(p);
						out.add(jsonDoc.getValue());
					} catch (EngineRuntimeException ex) {
						// the path was checked just before
					}
				}
			} else if (xmlDoc != null) {
				for (Element e : xmlDoc.findAll(path)) {
					out.add(XmlNode4.textOf(e));
				}
			}
		}
		return out;
	}

	private static String join(List<String> values) {
		StringBuilder sb = new StringBuilder();
		for (String v : values) {
			if (!ConfigUtil.isNullOrEmpty(v)) {
				sb.append(sb.length() > 0 ? " " : "").append(v);
			}
		}
		return sb.toString();
	}
}
