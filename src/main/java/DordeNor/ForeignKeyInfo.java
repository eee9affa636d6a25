package DordeNor;

/**
 * A column of a foreign key: the column of the table that refers, the key's name and the column it refers to.
 */
public class ForeignKeyInfo extends KeyInfo {

	private final String fkName;
	private final String refCatalog;
	private final String refSchema;
	private final String refTable;
	private final String refColumn;

	public ForeignKeyInfo(String catalog, String schema, String table, String column, String keyName, String fkName,
			String refCatalog, String refSchema, String refTable, String refColumn) {
		super(catalog, schema, table, column, keyName);
		this.fkName = fkName;
		this.refCatalog = refCatalog;
		this.refSchema = refSchema;
		this.refTable = refTable;
		this.refColumn = refColumn;
	}

	public String getFkName() {
		return fkName;
	}

	public String getRefCatalog() {
		return refCatalog;
	}

	public String getRefSchema() {
		return refSchema;
	}

	public String getRefTable() {
		return refTable;
	}

	public String getRefColumn() {
		return refColumn;
	}
}
