package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON document held as a tree, with a current node chosen by a path: <code>/</code> is the root,
 * <code>/[n]</code> its n-th child (from 1) and <code>/name</code> the member of that name.
 */
public class JsonNode {

	private static final int OBJECT = 0, ARRAY = 1, STRING = 2, LITERAL = 3;

	private static class Entry {
		String name = "";
		int kind;
		String text = "";
		List<Entry> children = new ArrayList<Entry>();
	}

	private String data = "";
	private Entry root;
	private Entry current;
	private String xpath = "/";

	/**
	 * Parses the document; the root becomes the current node.
	 */
	public void load(String json) throws EngineRuntimeException {
		data = json == null ? "" : json;
		Parser p = new Parser(data);
		p.skipSpace();
		root = p.value("");
		p.skipSpace();
		if (p.pos < data.length()) {
			throw new EngineRuntimeException("Unexpected text after the JSON document at position " + p.pos + ".");
		}
		current = root;
		xpath = "/";
	}

	/**
	 * The JSON text that was loaded.
	 */
	public String getData() {
		return data;
	}

	public String getXPath() {
		return xpath;
	}

	/**
	 * Moves to the node of the path.
	 */
	public void setXPath(String path) throws EngineRuntimeException {
		Entry e = find(path);
		if (e == null) {
			throw new EngineRuntimeException("The JSON path " + path + " does not exist.");
		}
		current = e;
		xpath = path;
	}

	/**
	 * Whether a node exists at the path.
	 */
	public boolean exists(String path) {
		return find(path) != null;
	}

	private Entry find(String path) {
		if (root == null || path == null) {
			return null;
		}
		Entry e = root;
		for (String step : path.split("/")) {
			if (step.length() == 0) {
				continue;
			}
			Entry next = null;
			if (step.startsWith("[") && step.endsWith("]")) {
				int n = ConfigUtil.toInt(step.substring(1, step.length() - 1), 0);
				if (n >= 1 && n <= e.children.size()) {
					next = e.children.get(n - 1);
				}
			} else {
				for (Entry c : e.children) {
					if (c.name.equals(step)) {
						next = c;
						break;
					}
				}
			}
			if (next == null) {
				return null;
			}
			e = next;
		}
		return e;
	}

	/**
	 * The member name of the current node ("" for the root and array items).
	 */
	public String getName() {
		return current.name;
	}

	/**
	 * The value of the current node: the text of a string, number, boolean or null; "" for an object or array.
	 */
	public String getValue() {
		return current.text;
	}

	public int childCount() {
		return current.children.size();
	}

	private static class Parser {
		final String s;
		int pos;

		Parser(String s) {
			this.s = s;
		}

		void skipSpace() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
				pos++;
			}
		}

		EngineRuntimeException error(String what) {
			return new EngineRuntimeException("Invalid JSON at position " + pos + ": " + what + ".");
		}

		Entry value(String name) throws EngineRuntimeException {
			skipSpace();
			if (pos >= s.length()) {
				throw error("a value was expected");
			}
			Entry e = new Entry();
			e.name = name;
			char c = s.charAt(pos);
			if (c == '{') {
				e.kind = OBJECT;
				pos++;
				skipSpace();
				if (pos < s.length() && s.charAt(pos) == '}') {
					pos++;
					return e;
				}
				while (true) {
					skipSpace();
					if (pos >= s.length() || s.charAt(pos) != '"') {
						throw error("a member name was expected");
					}
					String key = string();
					skipSpace();
					expect(':');
					e.children.add(value(key));
					skipSpace();
					if (pos < s.length() && s.charAt(pos) == ',') {
						pos++;
						continue;
					}
					expect('}');
					return e;
				}
			}
			if (c == '[') {
				e.kind = ARRAY;
				pos++;
				skipSpace();
				if (pos < s.length() && s.charAt(pos) == ']') {
					pos++;
					return e;
				}
				while (true) {
					e.children.add(value(""));
					skipSpace();
					if (pos < s.length() && s.charAt(pos) == ',') {
						pos++;
						continue;
					}
					expect(']');
					return e;
				}
			}
			if (c == '"') {
				e.kind = STRING;
				e.text = string();
				return e;
			}
			int start = pos;
			while (pos < s.length() && "{}[],:\"".indexOf(s.charAt(pos)) < 0 && !Character.isWhitespace(s.charAt(pos))) {
				pos++;
			}
			if (start == pos) {
				throw error("a value was expected");
			}
			e.kind = LITERAL;
			e.text = s.substring(start, pos);
			return e;
		}

		void expect(char c) throws EngineRuntimeException {
			if (pos >= s.length() || s.charAt(pos) != c) {
				throw error("'" + c + "' was expected");
			}
			pos++;
		}

		String string() throws EngineRuntimeException {
			StringBuilder sb = new StringBuilder();
			pos++;
			while (pos < s.length()) {
				char c = s.charAt(pos++);
				if (c == '"') {
					return sb.toString();
				}
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				if (pos >= s.length()) {
					break;
				}
				char esc = s.charAt(pos++);
				switch (esc) {
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u':
					if (pos + 4 > s.length()) {
						throw error("a \\u escape is cut short");
					}
					sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
					pos += 4;
					break;
				default: sb.append(esc);
				}
			}
			throw error("a string is not closed");
		}
	}

	/**
	 * The type of the current node: 0 object, 1 array, 2 string, 3 number, 4 boolean, 5 null.
	 */
	public int getType() {
		if (current.kind != LITERAL) {
			return current.kind;
		}
		return current.text.equals("null") ? 5 : current.text.equals("true") || current.text.equals("false") ? 4 : 3;
	}

	/**
	 * Renames the current node.
	 */
	public void setName(String name) {
		current.name = name;
	}

	/**
	 * Makes the current node a string of the text, in place of what it held.
	 */
	public void setValue(String text) {
		current.kind = STRING;
		current.text = text;
		current.children.clear();
	}

	/**
	 * Removes the members or items of the current node.
	 */
	public void removeChildren() {
		current.children.clear();
	}

	/**
	 * The JSON text of the current node.
	 */
	public String toJson() {
		StringBuilder sb = new StringBuilder();
		write(current, sb);
		return sb.toString();
	}

	private static void write(Entry e, StringBuilder sb) {
		if (e.kind == OBJECT || e.kind == ARRAY) {
			sb.append(e.kind == OBJECT ? '{' : '[');
			for (int i = 0; i < e.children.size(); i++) {
				Entry c = e.children.get(i);
				sb.append(i > 0 ? "," : "");
				if (e.kind == OBJECT) {
					sb.append('"').append(JsonUtil.escape(c.name)).append("\":");
				}
				write(c, sb);
			}
			sb.append(e.kind == OBJECT ? '}' : ']');
		} else if (e.kind == STRING) {
			sb.append('"').append(JsonUtil.escape(e.text)).append('"');
		} else {
			sb.append(e.text);
		}
	}
}
