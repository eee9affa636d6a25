package DordeNor;

import java.util.Hashtable;

/**
 * A column of an index of a table: the index name, whether it is unique or the primary key, its type
 * (a java.sql.DatabaseMetaData table index type), the sort order (A or D) and the column's position in it.
 */
public class IndexInfo {

	private final String catalog;
	private final String schema;
	private final String table;
	private final String indexName;
	private final String columnName;
	private final boolean unique;
	private final boolean primary;
	private final int type;
	private final String sortOrder;
	private final int ordinal;
	private final Hashtable properties;

	public IndexInfo(String catalog, String schema, String table, String indexName, String columnName, boolean unique,
			boolean primary, int type, String sortOrder, int ordinal, Hashtable properties) {
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.indexName = indexName;
		this.columnName = columnName;
		this.unique = unique;
		this.primary = primary;
		this.type = type;
		this.sortOrder = sortOrder;
		this.ordinal = ordinal;
		this.properties = properties;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getTable() {
		return table;
	}

	public String getIndexName() {
		return indexName;
	}

	public String getColumnName() {
		return columnName;
	}

	public boolean isUnique() {
		return unique;
	}

	public boolean isPrimary() {
		return primary;
	}

	public int getType() {
		return type;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public int getOrdinal() {
		return ordinal;
	}

	public String getProperty(String name) {
		return properties == null || name == null ? null : (String) properties.get(name);
	}
}
