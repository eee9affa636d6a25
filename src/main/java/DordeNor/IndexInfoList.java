package DordeNor;

/**
 * A list of index columns.
 */
public class IndexInfoList extends EntryList<IndexInfo> {

	public IndexInfoList(IndexInfo[] indexes) {
		super(indexes);
	}

	public IndexInfo getEntry(int index) throws ConfigException {
		return getAt(index);
	}

	@Override
	public int compare(IndexInfo a, IndexInfo b) {
		int ret = compareText(a.getTable(), b.getTable());
		if (ret == 0) {
			ret = compareText(a.getIndexName(), b.getIndexName());
		}
		return ret != 0 ? ret : Integer.compare(a.getOrdinal(), b.getOrdinal());
	}

	@Override
	protected String getFieldValue(IndexInfo index, String field) {
		if (ConfigUtil.equalsIgnoreCase("CatalogName", field)) {
			return index.getCatalog();
		} else if (ConfigUtil.equalsIgnoreCase("SchemaName", field)) {
			return index.getSchema();
		} else if (ConfigUtil.equalsIgnoreCase("IndexName", field)) {
			return index.getIndexName();
		} else if (ConfigUtil.equalsIgnoreCase("ColumnName", field)) {
			return index.getColumnName();
		}
		return index.getTable();
	}

	@Override
	protected String getKeyValue(IndexInfo index) {
		return index.getIndexName();
	}
}
