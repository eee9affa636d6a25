package DordeNor;

import java.util.List;

/**
 * A stored procedure of a data source: its catalog, schema, name, type, description and extra properties.
 */
public class ProcedureInfo {

	private final String catalog;
	private final String schema;
	private final String name;
	private final String type;
	private final boolean hidden;
	private final String description;
	private final List properties;

	public ProcedureInfo(String catalog, String schema, String name, String type, boolean hidden, String description,
			List properties) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.type = type;
		this.hidden = hidden;
		this.description = description;
		this.properties = properties;
	}

	public ProcedureInfo(String catalog, String schema, String name, String type, String description, List properties) {
		this(catalog, schema, name, type, false, description, properties);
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

	public String getType() {
		return type;
	}

	public boolean isHidden() {
		return hidden;
	}

	public String getDescription() {
		return description;
	}

	public String getProperty(String propertyName) {
		return MetadataEntry.property(properties, propertyName);
	}
}
