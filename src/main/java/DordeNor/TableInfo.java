package DordeNor;

import java.util.List;

/**
 * A table or view of a data source: its catalog, schema, name and type (TABLE or VIEW), the
 * operations of its schema script, its description and its extra properties.
 */
public class TableInfo {

	private final String catalog;
	private final String schema;
	private final String name;
	private final String tableType;
	private final String operations;
	private final String description;
	private final boolean hidden;
	private final List properties;

	public TableInfo(String catalog, String schema, String name, String tableType, String operations,
			String description, boolean hidden, List properties) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.tableType = tableType;
		this.operations = operations;
		this.description = description;
		this.hidden = hidden;
		this.properties = properties;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	public String getTable() {
		return name;
	}

	public String getTableName() {
		return name;
	}

	public String getTableType() {
		return tableType;
	}

	public boolean isView() {
		return "VIEW".equalsIgnoreCase(tableType);
	}

	/**
	 * The operations the table's script allows (as its info element lists them), or null.
	 */
	public String getOperations() {
		return operations;
	}

	public String getDescription() {
		return description;
	}

	public boolean isHidden() {
		return hidden;
	}

	public String getProperty(String propertyName) {
		return MetadataEntry.property(properties, propertyName);
	}

	public List getProperties() {
		return properties;
	}
}
