package DordeNor;

import java.util.Hashtable;
import java.util.List;

/**
 * The extra properties of a metadata entry: a list of names and values, one after the other.
 */
final class MetadataEntry {

	private MetadataEntry() {
	}

	/**
	 * The value of a property (names compared without case), or null.
	 */
	static String property(List properties, String name) {
		if (properties == null || name == null) {
			return null;
		}
		for (int i = 0; i + 1 < properties.size(); i += 2) {
			if (name.equalsIgnoreCase(String.valueOf(properties.get(i)))) {
				Object value = properties.get(i + 1);
				return value == null ? null : value.toString();
			}
		}
		return null;
	}

	/**
	 * The properties as a table of names and values.
	 */
	static Hashtable<String, String> toTable(List properties) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		for (int i = 0; properties != null && i + 1 < properties.size(); i += 2) {
			if (properties.get(i) != null && properties.get(i + 1) != null) {
				table.put(properties.get(i).toString(), properties.get(i + 1).toString());
			}
		}
		return table;
	}
}
