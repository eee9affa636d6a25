package DordeNor;

/**
 * A function of a data source: its catalog, schema, name and description.
 */
public class FunctionInfo {

	private final String catalog;
	private final String schema;
	private final String name;
	private final String description;

	public FunctionInfo(String catalog, String schema, String name, String description) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.description = description;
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

	public String getDescription() {
		return description;
	}
}
