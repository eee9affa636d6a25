package DordeNor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * A table of rows held in memory: its name, its columns (each found by name without case) and its rows, each
 * row its values in the order of the columns.
 */
public class ColumnNameIndex {

	private final SqlSource context;
	private final List<ColumnDescriptor> columns = new ArrayList<ColumnDescriptor>();
	private HashMap<String, Integer> indexMap;
	private final List<ConfigSource> rows = new ArrayList<ConfigSource>();

	/**
	 * A table of a name and, when given, columns.
	 */
	public ColumnNameIndex(SqlSource context, List columns) {
		this.context = context;
		if (columns != null) {
			for (Object c : columns) {
				addColumn((ColumnDescriptor) c);
			}
		}
	}

	public SqlSource getContext() {
		return context;
	}

	public String getDisplayName() {
		return context.getFullName();
	}

	public ColumnDescriptor[] getColumns() {
		return columns.toArray(new ColumnDescriptor[columns.size()]);
	}

	public int getColumnCount() {
		return columns.size();
	}

	public int size() {
		return columns.size();
	}

	/**
	 * The positions of the columns by name, or null while the table has no column.
	 */
	public HashMap getIndexMap() {
		return indexMap;
	}

	/**
	 * The position of the column of a name (without case), or -1.
	 */
	public int getColumnIndex(String name) {
		if (indexMap == null || name == null) {
			return -1;
		}
		Integer i = indexMap.get(name);
		if (i == null) {
			for (int k = 0; k < columns.size(); k++) {
				if (columns.get(k).getName().equalsIgnoreCase(name)) {
					return k;
				}
			}
			return -1;
		}
		return i.intValue();
	}

	public int indexOf(String name) {
		return getColumnIndex(name);
	}

	public void addColumn(ColumnDescriptor column) {
		if (getColumnIndex(column.getName()) > -1) {
			return;
		}
		if (indexMap == null) {
			indexMap = new HashMap<String, Integer>();
		}
		indexMap.put(column.getName(), Integer.valueOf(columns.size()));
		columns.add(ColumnDescriptor.of(columns.size(), context.getTableName(), context.getTableName(), column.getName(),
				column.getName(), column));
	}

	/**
	 * Adds a text column of a name when the table has none of it.
	 */
	public void addColumnName(String name) {
		if (getColumnIndex(name) < 0) {
			addColumn(new ColumnDescriptor(columns.size(), context.getCatalog(), context.getSchema(), context.getTableName(),
					name, Types.VARCHAR, 2000, 2000, 0, false, false, false, true, false, false, false, null, null, null));
		}
	}

	public void addColumns(List names) {
		for (Object n : names) {
			addColumnName((String) n);
		}
	}

	/**
	 * Adds the column a statement's column names.
	 */
	public void addColumnFromField(Column column) {
		addColumnName(column.getName());
	}

	public List<ConfigSource> getRows() {
		return rows;
	}

	/**
	 * Adds a row of named values, kept as its values in the order of the columns as every row of the table.
	 */
	public void addRow(ConfigSource row) {
		Vector values = new Vector(columns.size());
		for (ColumnDescriptor c : columns) {
			values.add(row.getValue(c.getName()));
		}
		loadRows(values);
	}

	/**
	 * Adds a row of values in the order of the columns.
	 */
	public void loadRows(Vector values) {
		ConfigSource row = new ConfigSource();
		row.setColumnMap(indexMap == null ? new HashMap<String, Integer>() : indexMap);
		row.setValues(new Vector(values));
		rows.add(row);
	}

	public void clearRows() {
		rows.clear();
	}

	/**
	 * Forgets the rows and the columns.
	 */
	public void clear() {
		rows.clear();
		columns.clear();
		indexMap = null;
	}
}
