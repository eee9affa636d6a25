package DordeNor;

import java.util.Hashtable;
import java.util.Map;

/**
 * Reads the values of a data source given as <code>name=value;...</code> pairs, by name (without case).
 */
public class ValueResolver {

	private final Hashtable<String, String> values = new Hashtable<String, String>();

	public ValueResolver(String dataSource) {
		if (dataSource != null) {
			for (Map.Entry<String, String> e : ItemCollector.parse(dataSource).entrySet()) {
				values.put(e.getKey().toLowerCase(), e.getValue());
			}
		}
	}

	/**
	 * The value of the name, or null.
	 */
	public String resolve(String name) {
		return name == null ? null : values.get(name.trim().toLowerCase());
	}
}
