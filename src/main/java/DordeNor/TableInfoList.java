package DordeNor;

/**
 * A list of tables and views.
 */
public class TableInfoList extends EntryList<TableInfo> {

	public TableInfoList(TableInfo[] tables) {
		super(tables);
	}

	public TableInfo getEntry(int index) throws ConfigException {
		return getAt(index);
	}

	public TableInfo[] toArray() {
		return items.toArray(new TableInfo[items.size()]);
	}

	@Override
	public int compare(TableInfo a, TableInfo b) {
		int ret = compareText(a.getCatalog(), b.getCatalog());
		if (ret == 0) {
			ret = compareText(a.getSchema(), b.getSchema());
		}
		return ret != 0 ? ret : compareText(a.getName(), b.getName());
	}

	@Override
	protected String getFieldValue(TableInfo table, String field) {
		if (ConfigUtil.equalsIgnoreCase("CatalogName", field)) {
			return table.getCatalog();
		} else if (ConfigUtil.equalsIgnoreCase("SchemaName", field)) {
			return table.getSchema();
		} else if (ConfigUtil.equalsIgnoreCase("TableType", field)) {
			return table.getTableType();
		}
		return table.getName();
	}

	@Override
	protected String getKeyValue(TableInfo table) {
		return table.getName();
	}

	public TableInfoList() {
		this((TableInfo[]) null);
	}

	public void addAll(TableInfo[] tables) {
		for (TableInfo table : tables) {
			add(table);
		}
	}
}
