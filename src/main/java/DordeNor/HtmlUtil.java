package DordeNor;

import java.util.Vector;

/**
 * The HTML of the pages that describe an operation to a phone browser.
 */
public class HtmlUtil {

	public static String pageHeader(String title) {
		return "<!DOCTYPE html>\n<html>\n<head>\n  <meta charset=\"utf-8\">\n"
				+ "  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n  <title>"
				+ RsbUtils.escapeXml(title) + "</title>\n</head>\n<body>\n";
	}

	public static String pageFooter() {
		return "</body>\n</html>\n";
	}

	/**
	 * A labelled form field for an input: a list of the values allowed when there are some, else a text box
	 * (a text area for the style <code>multiline</code>).
	 */
	public static String buildField(String name, String id, String style, String defaultValue, String description, Vector values) {
		StringBuilder sb = new StringBuilder();
		String n = RsbUtils.escapeXml(name);
		String v = RsbUtils.escapeXml(defaultValue);
		sb.append("    <div data-role=\"fieldcontain\">\n");
		sb.append("      <label for=\"").append(id).append("\">").append(n).append("</label>\n");
		if (values != null && values.size() > 0) {
			sb.append("      <select name=\"").append(n).append("\" id=\"").append(id).append("\">\n");
			for (int i = 0; i < values.size(); i++) {
				String option = RsbUtils.escapeXml((String) values.elementAt(i));
				sb.append("        <option").append(option.equals(v) ? " selected=\"selected\"" : "").append(">").append(option).append("</option>\n");
			}
			sb.append("      </select>\n");
		} else if ("multiline".equalsIgnoreCase(style)) {
			sb.append("      <textarea name=\"").append(n).append("\" id=\"").append(id).append("\">").append(v).append("</textarea>\n");
		} else {
			sb.append("      <input type=\"").append("password".equalsIgnoreCase(style) ? "password" : "text").append("\" name=\"").append(n)
					.append("\" id=\"").append(id).append("\" value=\"").append(v).append("\"/>\n");
		}
		if (!ConfigUtil.isNullOrEmpty(description)) {
			sb.append("      <p>").append(RsbUtils.escapeXml(description)).append("</p>\n");
		}
		sb.append("    </div>\n");
		return sb.toString();
	}
}
