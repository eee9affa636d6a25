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

	/**
	 * Hides the values of the sensitive properties (IsSensitive, or listed by EbayDriverInfo.getSensitiveProperties).
	 */
	public void normalize() {
		String[] sensitive = EbayDriverInfo.getSensitiveProperties();
		for (Map<String, String> row : rows) {
			String name = row.get("PropertyName");
			boolean hide = "true".equalsIgnoreCase(row.get("IsSensitive")) || ConfigUtil.indexOf(sensitive, name) > -1;
			String value = row.get("Value");
			if (hide && value != null && value.length() > 0) {
				row.put("Value", "********");
			}
		}
	}

	/**
	 * The properties as rows, one item a field.
	 */
	public List<ConfigSource> toList() {
		List<ConfigSource> list = new ArrayList<ConfigSource>();
		for (Map<String, String> row : rows) {
			ConfigSource item = RowSetFactory.createRowSet();
			for (Map.Entry<String, String> e : row.entrySet()) {
				item.put(e.getKey(), e.getValue());
			}
			list.add(item);
		}
		return list;
	}
}
