package DordeNor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Makes the descriptions of the columns of the system tables and reads the PseudoColumns property.
 */
public class ColumnFactory {

	/**
	 * A column of a table: its size as text, its type by its schema name (string, int, boolean, timestamp ...),
	 * whether it is a key and read-only, its description, precision and scale as text (empty for the type's), its
	 * default value, whether it is auto-incremented, the table it refers to and whether it is hidden.
	 */
	public static ColumnDescriptor createColumn(String catalog, String schema, String table, String name, String size,
			int ordinal, String typeName, boolean key, boolean readOnly, String description, String precision,
			String scale, String defaultValue, boolean autoIncrement, String references, boolean hidden) {
		return createColumn(catalog, schema, table, name, size, ordinal, typeName, key, readOnly, description, precision,
				scale, defaultValue, autoIncrement, references, hidden, false, null, null);
	}

	/**
	 * A column with, besides, whether it holds an array, the columns of its items and its extra properties.
	 */
	public static ColumnDescriptor createColumn(String catalog, String schema, String table, String name, String size,
			int ordinal, String typeName, boolean key, boolean readOnly, String description, String precision,
			String scale, String defaultValue, boolean autoIncrement, String references, boolean hidden, boolean array,
			ColumnDescriptor[] itemColumns, Hashtable properties) {
		int type = SqlTypes.toType(typeName);
		int[] sizes = SizeCalculator.sizes(type, ConfigUtil.isNullOrEmpty(size) ? null : size,
				ConfigUtil.isNullOrEmpty(scale) ? null : scale);
		int length = ConfigUtil.toInt(size, sizes[0]);
		List props = new ArrayList();
		props.add("SystemDataType");
		props.add(typeName);
		if (array) {
			props.add("IsArray");
			props.add("true");
		}
		if (properties != null) {
			for (Enumeration e = properties.keys(); e.hasMoreElements();) {
				Object k = e.nextElement();
				props.add(String.valueOf(k));
				props.add(String.valueOf(properties.get(k)));
			}
		}
		ColumnDescriptor column = new ColumnDescriptor(ordinal, catalog, schema, table, name, type, length,
				ConfigUtil.toInt(precision, sizes[1]), ConfigUtil.toInt(scale, sizes[2]), false, true, hidden, !key,
				readOnly, key, autoIncrement, description, references, props);
		column.setDefaultValue(ConfigUtil.isNullOrEmpty(defaultValue) ? null : defaultValue);
		return column;
	}

	/**
	 * The pseudo columns the PseudoColumns property gives a table: Table=Column pairs separated by commas,
	 * * for any table or column.
	 */
	public static List parseNames(String pseudoColumns, String table) {
		List names = new ArrayList();
		if (ConfigUtil.isNullOrEmpty(pseudoColumns)) {
			return names;
		}
		for (String pair : ConfigUtil.split(pseudoColumns, ",")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String t = pair.substring(0, eq).trim();
			String c = pair.substring(eq + 1).trim();
			if (t.equals("*") || table == null || t.equalsIgnoreCase(table)) {
				names.add(c);
			}
		}
		return names;
	}

	/**
	 * Whether a column is among the names (without case); * stands for any column.
	 */
	public static boolean contains(List names, String column) {
		for (Object n : names) {
			if ("*".equals(n) || String.valueOf(n).equalsIgnoreCase(column)) {
				return true;
			}
		}
		return false;
	}
}
