package DordeNor;

/**
 * Writes the values of a row as XML elements, one per value, named after their column, for the body of
 * a request.
 */
public class XmlResponseWriter {

	private final StringBuilder xml = new StringBuilder();

	public void add(String name, Object value) {
		if (value == null) {
			xml.append('<').append(name).append("/>");
		} else {
			xml.append('<').append(name).append('>').append(ConfigUtil.escapeXml(value.toString())).append("</").append(name).append('>');
		}
	}

	@Override
	public String toString() {
		return xml.toString();
	}
}
