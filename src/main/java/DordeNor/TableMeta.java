package DordeNor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The columns of a table (or of the tables of a query), in order. Columns are found by name
 * without case, optionally qualified by the name or alias of their table.
 */
public class TableMeta {

	/** applyFilter: keep the columns whose field matches a LIKE pattern (% and _). */
	public static final int FILTER_LIKE = 5;

	protected List<ColumnDescriptor> columns = new ArrayList<ColumnDescriptor>();

	public TableMeta() {
	}

	public TableMeta(ColumnDescriptor[] columns) {
		if (columns != null) {
			for (ColumnDescriptor column : columns) {
				this.columns.add(column);
			}
		}
	}

	public void add(ColumnDescriptor column) {
		columns.add(column);
	}

	public void addColumn(ColumnDescriptor column) {
		columns.add(column);
	}

	public void remove(ColumnDescriptor column) {
		columns.remove(column);
	}

	public void set(int index, ColumnDescriptor column) {
		columns.set(index, column);
	}

	public int size() {
		return columns.size();
	}

	public int getColumnCount() {
		return columns.size();
	}

	public boolean isEmpty() {
		return columns.isEmpty();
	}

	public ColumnDescriptor[] toArray() {
		return columns.toArray(new ColumnDescriptor[columns.size()]);
	}

	public ColumnDescriptor[] getColumns() {
		return toArray();
	}

	public int indexOf(ColumnDescriptor column) {
		return columns.indexOf(column);
	}

	/**
	 * The position of a column by name, in the table named or aliased tableName (any table when null); -1 if none.
	 */
	public int indexOf(String name, String tableName) {
		if (name == null) {
			return -1;
		}
		for (int i = 0; i < columns.size(); i++) {
			ColumnDescriptor column = columns.get(i);
			if (name.equalsIgnoreCase(column.getColumnName()) && inTable(column, tableName)) {
				return i;
			}
		}
		for (int i = 0; i < columns.size(); i++) {
			ColumnDescriptor column = columns.get(i);
			if (name.equalsIgnoreCase(column.getAlias()) && inTable(column, tableName)) {
				return i;
			}
		}
		return -1;
	}

	public int findColumn(String name, String tableName) {
		return indexOf(name, tableName);
	}

	/**
	 * The position of a column by schema, table and name; a null part matches any.
	 */
	public int findColumnIndex(String schema, String name, String tableName) {
		for (int i = 0; i < columns.size(); i++) {
			ColumnDescriptor column = columns.get(i);
			if (name != null && name.equalsIgnoreCase(column.getColumnName()) && inTable(column, tableName)
					&& (schema == null || schema.equalsIgnoreCase(column.getSchemaName()))) {
				return i;
			}
		}
		return -1;
	}

	public ColumnDescriptor getColumn(int index) throws ConfigException {
		return at(index);
	}

	private ColumnDescriptor at(int index) throws ConfigException {
		if (index < 0 || index >= columns.size()) {
			throw new ConfigException("TableMeta", Messages.format("Index out of range: The index must be between 0 and {0}.",
					columns.size() - 1));
		}
		return columns.get(index);
	}

	public ColumnDescriptor getColumn(String name) {
		int index = indexOf(name, null);
		return index < 0 ? null : columns.get(index);
	}

	public ColumnDescriptor getColumn(String tableName, String name) {
		int index = indexOf(name, tableName);
		return index < 0 ? null : columns.get(index);
	}

	public boolean hasColumn(String name) {
		return indexOf(name, null) > -1;
	}

	public boolean hasColumn(String tableName, String name) {
		return indexOf(name, tableName) > -1;
	}

	public boolean hasColumnIn(String tableName, String name) {
		return indexOf(name, tableName) > -1;
	}

	public boolean containsColumn(String name) {
		return indexOf(name, null) > -1;
	}

	public String nameAt(int index) throws ConfigException {
		return at(index).getColumnName();
	}

	public String getColumnName(int index) throws ConfigException {
		return at(index).getColumnName();
	}

	public String getTableName(int index) throws ConfigException {
		return at(index).getTableName();
	}

	public String getCatalog(int index) throws ConfigException {
		return at(index).getCatalog();
	}

	public String getSchema(int index) throws ConfigException {
		return at(index).getSchema();
	}

	public int getType(int index) throws ConfigException {
		return at(index).getDataType();
	}

	public int getColumnType(int index) throws ConfigException {
		return at(index).getDataType();
	}

	public int getSqlType(int index) throws ConfigException {
		return at(index).getDataType();
	}

	public int getSqlType(String name) {
		ColumnDescriptor column = getColumn(name);
		return column == null ? java.sql.Types.VARCHAR : column.getDataType();
	}

	public int getOrdinal(int index) throws ConfigException {
		return at(index).getOrdinal();
	}

	public boolean isNullable(int index) throws ConfigException {
		return at(index).isNullable();
	}

	public boolean isOwnedByDb(int index) throws ConfigException {
		return at(index).isOwnedByDb();
	}

	public boolean isKey(int index) throws ConfigException {
		return at(index).isKey();
	}

	public boolean isKeyColumn(int index) throws ConfigException {
		return at(index).isKey();
	}

	public boolean isPrimaryKey(int index) throws ConfigException {
		return at(index).isKey();
	}

	public boolean isAutoIncrement(int index) throws ConfigException {
		return at(index).isAutoIncrement();
	}

	public boolean isDbGenerated(int index) throws ConfigException {
		return at(index).isGeneratedColumn();
	}

	/**
	 * Whether the column at index is listed by SELECT *: every column that is not hidden.
	 */
	public boolean isSelectable(int index) throws ConfigException {
		return !at(index).isHidden();
	}

	public boolean isIncluded(int index) throws ConfigException {
		return isSelectable(index);
	}

	public boolean isReadOnly(String name) {
		ColumnDescriptor column = getColumn(name);
		return column != null && column.isReadOnly();
	}

	/**
	 * The n-th key column (from 0), or null.
	 */
	public ColumnDescriptor getKeyColumn(int n) {
		for (ColumnDescriptor column : columns) {
			if (column.isKey() && n-- == 0) {
				return column;
			}
		}
		return null;
	}

	public String getProperty(String name, String property) {
		ColumnDescriptor column = getColumn(name);
		return column == null ? null : column.getProperty(property);
	}

	public String getColumnProperty(String name, String property) {
		return getProperty(name, property);
	}

	/**
	 * Keeps the columns whose field (CatalogName, SchemaName, TableName or ColumnName) matches pattern.
	 */
	public void applyFilter(int mode, String pattern, String field) {
		if (pattern == null || mode != FILTER_LIKE) {
			return;
		}
		Iterator<ColumnDescriptor> it = columns.iterator();
		while (it.hasNext()) {
			ColumnDescriptor column = it.next();
			String value;
			if ("CatalogName".equalsIgnoreCase(field)) {
				value = column.getCatalogName();
			} else if ("SchemaName".equalsIgnoreCase(field)) {
				value = column.getSchemaName();
			} else if ("TableName".equalsIgnoreCase(field)) {
				value = column.getTableName();
			} else {
				value = column.getColumnName();
			}
			if (!ConfigUtil.matchesLike(value, pattern)) {
				it.remove();
			}
		}
	}

	private static boolean inTable(ColumnDescriptor column, String tableName) {
		return tableName == null || tableName.equalsIgnoreCase(column.getTableName())
				|| tableName.equalsIgnoreCase(column.getTableAlias());
	}
}
