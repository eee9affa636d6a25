package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the attributes of a row of a system script that are not among the names it was given, as the extra
 * properties (names and values, one after the other) of a metadata entry.
 */
public class ExtraPropertyReader {

	private final String[] skipNames;

	/**
	 * @param skipNames the names that are not extra properties; null for none
	 */
	public ExtraPropertyReader(String[] skipNames) {
		this.skipNames = skipNames;
	}

	public List read(ConfigSource row) {
		List properties = new ArrayList();
		for (String name : row.getNames()) {
			if (ConfigUtil.indexOf(skipNames, name) < 0) {
				properties.add(name);
				properties.add(row.getValue(name));
			}
		}
		return properties;
	}
}
