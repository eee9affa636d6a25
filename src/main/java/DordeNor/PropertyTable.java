package DordeNor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The connection properties of the driver: eleven fields a property, the last its key.
 */
public class PropertyTable {

	public static final String[] FIELDS = { "Name", "ShortDescription", "Type", "Values", "Default", "Category",
			"Required", "Value", "IsSessionProperty", "IsSensitive", "PropertyName" };
	public static final int DEFAULT_FLAGS = 0;

	private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

	public PropertyTable(String[] fields) {
		for (int i = 0; i + FIELDS.length <= fields.length; i += FIELDS.length) {
			String[] row = new String[FIELDS.length];
			System.arraycopy(fields, i, row, 0, FIELDS.length);
			addRow(row, DEFAULT_FLAGS);
		}
	}

	public void addRow(String[] values, int flags) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i < FIELDS.length; i++) {
			row.put(FIELDS[i], i < values.length ? values[i] : null);
		}
		rows.add(row);
	}

	public int size() {
		return rows.size();
	}

	public Map<String, String> getRow(int i) {
		return rows.get(i);
	}
}
