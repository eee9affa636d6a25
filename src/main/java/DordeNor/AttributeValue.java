package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * The value of a script attribute as written: text in which [name] and [name | formatter(args) | ...]
 * expressions are replaced by the values they name, passed through the formatters. \[ and \] stand
 * for brackets.
 */
public class AttributeValue {

	private final String text;
	private final OperationNode node;

	public AttributeValue(String text, OperationNode node) {
		this.text = text;
		this.node = node;
	}

	public String getStringValue() {
		return text;
	}

	@Override
	public String toString() {
		return text == null ? "" : text;
	}

	public String evaluate(RequestContext context) throws ServiceException {
		return evaluate(text, context);
	}

	public static String evaluate(String text, RequestContext context) throws ServiceException {
		if (text == null) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length() && (text.charAt(i + 1) == '[' || text.charAt(i + 1) == ']')) {
				out.append(text.charAt(i + 1));
				i += 2;
			} else if (c == '[') {
				int end = closing(text, i);
				if (end < 0) {
					throw new ConfigException("rsb:evaluation", "The expression " + text.substring(i) + " is not closed with ].");
				}
				out.append(evaluateExpression(text.substring(i + 1, end), context));
				i = end + 1;
			} else {
				out.append(c);
				i++;
			}
		}
		return out.toString();
	}

	static String evaluateExpression(String expression, RequestContext context) throws ServiceException {
		List<String> parts = split(expression, '|');
		String first = parts.get(0).trim();
		String[] values;
		if (isQuoted(first)) {
			values = new String[] { unquote(first) };
		} else {
			values = context.getValues(first);
		}
		if (parts.size() == 1) {
			return FormatterRegistry.createAccessor().format(values, new String[0]);
		}
		for (int p = 1; p < parts.size(); p++) {
			String part = parts.get(p).trim();
			String name = part;
			String[] args = new String[0];
			int open = part.indexOf('(');
			if (open >= 0) {
				if (!part.endsWith(")")) {
					throw new ConfigException("rsb:evaluation", "The formatter " + part + " is not closed with ).");
				}
				name = part.substring(0, open).trim();
				String inner = part.substring(open + 1, part.length() - 1);
				List<String> list = inner.trim().length() == 0 ? new ArrayList<String>() : split(inner, ',');
				args = new String[list.size()];
				for (int a = 0; a < args.length; a++) {
					String arg = list.get(a).trim();
					args[a] = isQuoted(arg) ? unquote(arg) : evaluate(arg, context);
				}
			}
			String result = FormatterRegistry.create(name).format(values, args);
			values = result == null ? new String[0] : new String[] { result };
		}
		return values.length == 0 ? "" : values[0];
	}

	private static int closing(String text, int start) {
		int depth = 0;
		char quote = 0;
		for (int i = start; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '\\') {
				i++;
			} else if ((c == '\'' || c == '"') && depth > 0) {
				quote = c;
			} else if (c == '[') {
				depth++;
			} else if (c == ']') {
				depth--;
				if (depth == 0) {
					return i;
				}
			}
		}
		return -1;
	}

	private static List<String> split(String text, char separator) {
		List<String> parts = new ArrayList<String>();
		int depth = 0;
		char quote = 0;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '\'' || c == '"') {
				quote = c;
			} else if (c == '[' || c == '(') {
				depth++;
			} else if (c == ']' || c == ')') {
				depth--;
			} else if (c == separator && depth == 0) {
				parts.add(text.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(text.substring(start));
		return parts;
	}

	private static boolean isQuoted(String s) {
		return s.length() >= 2 && (s.charAt(0) == '\'' || s.charAt(0) == '"') && s.charAt(s.length() - 1) == s.charAt(0);
	}

	private static String unquote(String s) {
		return s.substring(1, s.length() - 1);
	}
}
