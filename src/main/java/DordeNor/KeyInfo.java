package DordeNor;

/**
 * A column of the primary key of a table.
 */
public class KeyInfo {

	private final String catalog;
	private final String schema;
	private final String table;
	private final String column;
	private final String keyName;

	public KeyInfo(String catalog, String schema, String table, String column, String keyName) {
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.column = column;
		this.keyName = keyName;
	}

	public String getPkCatalog() {
		return catalog;
	}

	public String getPkSchema() {
		return schema;
	}

	public String getPkTable() {
		return table;
	}

	public String getPkColumn() {
		return column;
	}

	public String getPkName() {
		return keyName;
	}
}
