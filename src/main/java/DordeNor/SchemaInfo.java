package DordeNor;

/**
 * A schema of a data source: the name of its catalog and its own name.
 */
public class SchemaInfo {

	private final String catalog;
	private final String schema;

	public SchemaInfo(String catalog, String schema) {
		this.catalog = catalog;
		this.schema = schema;
	}

	/**
	 * The catalog of the schema.
	 */
	public String getName() {
		return catalog;
	}

	/**
	 * The name of the schema.
	 */
	public String getValue() {
		return schema;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}
}
