package DordeNor;

/**
 * Joins names and values as name=value pairs separated by semicolons, a value with a semicolon or a quote
 * in quotes.
 */
class KeyValueBuilder {

	private final StringBuilder text = new StringBuilder();

	public void add(String name, String value) {
		if (text.length() > 0) {
			text.append(';');
		}
		text.append(name).append('=');
		if (value != null && (value.indexOf(';') > -1 || value.indexOf('"') > -1)) {
			text.append('"').append(value.replace("\"", "\"\"")).append('"');
		} else if (value != null) {
			text.append(value);
		}
	}

	public String build() {
		return text.toString();
	}
}
