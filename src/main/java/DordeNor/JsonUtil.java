package DordeNor;

/**
 * JSON text for the scripts the engine serves: escaping strings, and reading the object a request posts.
 */
public class JsonUtil {

	/**
	 * Escapes the text for a JSON string (without the quotes); null gives an empty string.
	 */
	public static String escape(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				case '\b': sb.append("\\b"); break;
				case '\f': sb.append("\\f"); break;
				default:
					if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	/**
	 * Reads a JSON object into an item: each member is an attribute; an array of values gives the attribute
	 * several values; an object or an array of objects is kept as its JSON text.
	 */
	public static class ObjectReader {

		private final String text;
		private int pos = 0;

		public ObjectReader(String text) {
			this.text = text == null ? "" : text;
		}

		public void readInto(ConfigSource item) throws ConfigException {
			skip();
			expect('{');
			skip();
			if (peek() == '}') {
				return;
			}
			while (true) {
				skip();
				String name = readString();
				skip();
				expect(':');
				skip();
				if (peek() == '[') {
					pos++;
					skip();
					int start = pos - 1;
					boolean scalars = true;
					java.util.Vector values = new java.util.Vector();
					while (peek() != ']') {
						if (peek() == '{' || peek() == '[') {
							scalars = false;
							skipValue();
						} else {
							values.add(readScalar());
						}
						skip();
						if (peek() == ',') {
							pos++;
							skip();
						}
					}
					pos++;
					if (scalars) {
						item.setValues(name, values);
					} else {
						item.set(name, text.substring(start, pos));
					}
				} else if (peek() == '{') {
					int start = pos;
					skipValue();
					item.set(name, text.substring(start, pos));
				} else {
					item.set(name, readScalar());
				}
				skip();
				if (peek() == ',') {
					pos++;
					continue;
				}
				expect('}');
				return;
			}
		}

		private String readScalar() throws ConfigException {
			if (peek() == '"') {
				return readString();
			}
			int start = pos;
			while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0) {
				pos++;
			}
			String v = text.substring(start, pos);
			if (v.length() == 0) {
				throw error();
			}
			return v.equals("null") ? null : v;
		}

		private String readString() throws ConfigException {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (pos < text.length()) {
				char c = text.charAt(pos++);
				if (c == '"') {
					return sb.toString();
				}
				if (c == '\\' && pos < text.length()) {
					char e = text.charAt(pos++);
					switch (e) {
						case 'n': sb.append('\n'); break;
						case 'r': sb.append('\r'); break;
						case 't': sb.append('\t'); break;
						case 'b': sb.append('\b'); break;
						case 'f': sb.append('\f'); break;
						case 'u':
							if (pos + 4 > text.length()) {
								throw error();
							}
							sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
							pos += 4;
							break;
						default: sb.append(e);
					}
				} else {
					sb.append(c);
				}
			}
			throw error();
		}

		private void skipValue() throws ConfigException {
			int depth = 0;
			do {
				char c = peek();
				if (c == '"') {
					readString();
					continue;
				}
				if (c == '{' || c == '[') {
					depth++;
				} else if (c == '}' || c == ']') {
					depth--;
				}
				pos++;
			} while (depth > 0);
		}

		private void skip() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}

		private char peek() throws ConfigException {
			if (pos >= text.length()) {
				throw error();
			}
			return text.charAt(pos);
		}

		private void expect(char c) throws ConfigException {
			if (peek() != c) {
				throw error();
			}
			pos++;
		}

		private ConfigException error() {
			return new ConfigException("json", "Invalid JSON object at position " + pos + ".");
		}
	}
}
