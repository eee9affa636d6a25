package DordeNor;

/**
 * Writes the values of a row as a JSON object, each value of its kind, for the body of a request.
 */
public class JsonResponseWriter {

	private final StringBuilder json = new StringBuilder();

	public void add(String name, Object value, ValueKind kind) {
		json.append(json.length() == 0 ? "{" : ",").append('"').append(JsonUtil.escape(name)).append("\":");
		if (value == null) {
			json.append("null");
		} else if (kind == ValueKind.DEFAULT) {
			json.append('"').append(JsonUtil.escape(value.toString())).append('"');
		} else {
			json.append(value.toString());
		}
	}

	@Override
	public String toString() {
		return json.length() == 0 ? "{}" : json.toString() + "}";
	}
}
