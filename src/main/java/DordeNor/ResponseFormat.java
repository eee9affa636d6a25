package DordeNor;

/**
 * How a REST operation reads its response ({@link ConnectionHandler}): as raw text, or as rows of JSON
 * or XML. A streaming format hands each row to the operation, which accepts it; the others push every
 * row. For JSON, AGGREGATES keeps nested objects and arrays as their JSON text, FLATTEN (and plain JSON)
 * names nested values by their path (<code>address_city</code>) with the items of an array as several
 * values, INDEXED names the items of an array by their position (<code>lines_1_sku</code>), and ROW gives
 * the JSON text of each row. For XML, AGGREGATES keeps the elements at the aggregate paths as XML; XML is
 * otherwise always read by path, several values for a repeated element.
 */
public enum ResponseFormat {
	RAW, JSON, JSON_STREAM, JSON_STREAM_AGGREGATES, JSON_STREAM_FLATTEN, JSON_STREAM_INDEXED, JSON_STREAM_ROW,
	XML, XML_STREAM, XML_STREAM_AGGREGATES, XML_STREAM_FLATTEN, XML_STREAM_INDEXED;

	public boolean isJson() {
		return name().startsWith("JSON");
	}

	public boolean isStreaming() {
		return name().contains("STREAM");
	}

	/**
	 * The format of the name (any case, <code>-</code> for <code>_</code>).
	 */
	public static ResponseFormat parse(String name) throws ConfigException {
		try {
			return valueOf(name.trim().toUpperCase().replace('-', '_'));
		} catch (IllegalArgumentException ex) {
			throw new ConfigException("ExecuteRequest", "The response format " + name + " is not known.");
		}
	}
}
