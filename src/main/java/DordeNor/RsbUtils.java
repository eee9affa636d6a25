package DordeNor;

import java.net.URLEncoder;
import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers of the script engine for the scripts it serves: attribute names, the options of a request, the
 * path and body of an OData request. Text helpers it shares with the rest of the program are those of
 * {@link ConfigUtil}.
 */
public class RsbUtils {

	private static String baseUrl = "";

	public static boolean isNullOrEmpty(String s) {
		return ConfigUtil.isNullOrEmpty(s);
	}

	/**
	 * Splits the text at each separator; the parts are kept as they are.
	 */
	public static Vector split(String s, String separator) {
		Vector parts = new Vector();
		if (s == null) {
			return parts;
		}
		int start = 0;
		int i;
		while ((i = s.indexOf(separator, start)) >= 0) {
			parts.add(s.substring(start, i));
			start = i + separator.length();
		}
		parts.add(s.substring(start));
		return parts;
	}

	public static String escapeXml(String s) {
		return s == null ? "" : ConfigUtil.escapeXml(s);
	}

	/**
	 * Decodes a URL-encoded value; a value that is not well encoded is returned as it is.
	 */
	public static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception ex) {
			return s;
		}
	}

	/**
	 * The current time in UTC, as <code>yyyy-MM-ddTHH:mm:ssZ</code>.
	 */
	public static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	/**
	 * The URL the scripts are served under; empty when they are not served over HTTP.
	 */
	public static String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Whether the name matches the pattern (<code>*</code>, <code>?</code>, <code>[...]</code>), ignoring case.
	 */
	public static boolean matchesPattern(String name, String pattern) {
		if (name == null || pattern == null) {
			return false;
		}
		return WildcardMatcher.matches(name.toLowerCase(), pattern.toLowerCase());
	}

	/**
	 * Whether a file name matches the pattern (<code>*</code>, <code>?</code>, <code>[...]</code>), with regard to case.
	 */
	public static boolean wildcardMatch(String name, String pattern) {
		return name != null && pattern != null && WildcardMatcher.matches(name, pattern);
	}

	/**
	 * Takes an attribute name apart; returns null for a name that is not one (empty, or with a blank or a
	 * <code>.</code> in it).
	 */
	public static AttrDef parseAttribute(String attrName) {
		if (attrName == null) {
			return null;
		}
		String name = attrName.trim();
		AttrDef def = new AttrDef();
		if (name.endsWith("#")) {
			def.isCollection = true;
			name = name.substring(0, name.length() - 1);
		}
		if (name.length() == 0 || name.indexOf(' ') >= 0 || name.indexOf('.') >= 0 || name.indexOf('#') >= 0) {
			return null;
		}
		def.name = name;
		def.isHidden = name.startsWith("_");
		int colon = name.indexOf(':');
		def.altName = colon < 0 ? name : name.substring(colon + 1);
		return def;
	}

	public static boolean hasOption(String option, RequestContext.ScriptRequest request) {
		return request != null && request.options.contains(option.toLowerCase());
	}

	public static void setOption(String option, RequestContext.ScriptRequest request) {
		if (request != null) {
			request.options.add(option.toLowerCase());
		}
	}

	/**
	 * Reads the keys of an OData path such as <code>Orders(5)</code> or <code>Lines(Order=5,Line='A')</code>
	 * into the item: a single key without a name goes under <code>_defaultVALUE</code>. Returns whether the path
	 * names an entry.
	 */
	public static boolean parsePath(String path, ItemData parts) {
		if (path == null) {
			return false;
		}
		int open = path.indexOf('(');
		int close = path.lastIndexOf(')');
		if (open < 0 || close < open) {
			return false;
		}
		String keys = path.substring(open + 1, close).trim();
		if (keys.length() == 0) {
			return false;
		}
		for (String part : ConfigUtil.split(keys, ",")) {
			int eq = part.indexOf('=');
			if (eq < 0) {
				parts.set("_defaultVALUE", unquote(part));
			} else {
				parts.set(part.substring(0, eq).trim(), unquote(part.substring(eq + 1)));
			}
		}
		return true;
	}

	/**
	 * Reads the body of a POST (a JSON object, or an Atom entry whose properties are XML elements) into the
	 * item, one attribute per property.
	 */
	public static void parsePostData(RequestContext context, ItemData target, String body, boolean isJson) throws ConfigException {
		if (isJson) {
			new JsonUtil.ObjectReader(body).readInto(target);
			return;
		}
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			NodeList all = root.getElementsByTagNameNS("*", "properties");
			Node properties = all.getLength() > 0 ? all.item(0) : root;
			for (Node n = properties.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					target.set(n.getLocalName() == null ? n.getNodeName() : n.getLocalName(), n.getTextContent());
				}
			}
		} catch (Exception ex) {
			throw new ConfigException("postdata", "The data posted could not be read: " + ConfigUtil.describe(ex), ex);
		}
	}

	/**
	 * Gives each attribute with a prefix (<code>d:Name</code>) its name without the prefix too.
	 */
	public static void normalizeItem(ItemData item) {
		for (String name : item.getNames()) {
			int colon = name.indexOf(':');
			if (colon > 0 && !item.contains(name.substring(colon + 1))) {
				item.setValues(name.substring(colon + 1), item.getValues(name, false));
			}
		}
	}

	private static String unquote(String s) {
		s = s.trim();
		if (s.length() >= 2 && s.charAt(0) == '\'' && s.charAt(s.length() - 1) == '\'') {
			s = s.substring(1, s.length() - 1).replace("''", "'");
		}
		return s;
	}

	/**
	 * The key of a feed in {@link RequestContext#feeds}: its URL without case and without its query.
	 */
	public static String getFeedKey(String url) {
		int q = url.indexOf('?');
		return (q < 0 ? url : url.substring(0, q)).toLowerCase();
	}

	/**
	 * The attributes of the item as the body of a form post: <code>name=value&amp;...</code>, URL-encoded,
	 * one pair for each value.
	 */
	public static String toRequestBody(ConfigSource item) {
		StringBuilder body = new StringBuilder();
		for (String name : item.getNames()) {
			Vector values = item.getValues(name, false);
			for (int i = 0; values != null && i < values.size(); i++) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode((String) values.get(i), StandardCharsets.UTF_8));
			}
		}
		return body.toString();
	}

	/**
	 * Resolves a path a script gives: a leading <code>~</code> is the user's home folder, and a relative
	 * path is taken from the folder of the script that runs.
	 */
	public static String resolvePath(RequestContext context, String path) {
		String expanded = ScriptFiles.expandPath(context, path);
		if (context == null || context.state.includeStack.isEmpty()) {
			return expanded;
		}
		return ScriptFiles.resolvePath(context, ScriptFiles.getDirectory(context.state.includeStack.peek()), expanded);
	}

	public static byte[] decodeBase64(String s) throws ConfigException {
		return ConfigUtil.base64Decode(s);
	}
}
