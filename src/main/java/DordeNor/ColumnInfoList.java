/*
 * Gives typed access to a list of column descriptors held by EntryList. Each attribute getter
 * fetches one entry, by position through getAt or by name through find, and returns a single
 * property. compare orders descriptors by catalog, then schema, then table, then column. indexOf
 * uses that comparison to locate a column, and getFieldValue maps field names to descriptor
 * properties.
 */
package DordeNor;

public class ColumnInfoList extends EntryList<ColumnDescriptor> {
	public ColumnInfoList(ColumnDescriptor[] columns) {
		super(columns);
	}

	public ColumnInfoList(ColumnDescriptor list) {
		super(list);
	}

	public ColumnInfoList() {
		super(new ColumnDescriptor[0]);
	}

	public ColumnDescriptor getEntry(int index) throws ConfigException {
		return this.getAt(index);
	}

	public ColumnDescriptor getEntry(String name) throws ConfigException {
		return this.find(name);
	}

	public String getCatalog(int index) throws ConfigException {
		return this.getAt(index).getCatalog();
	}

	public String getCatalog(String name) throws ConfigException {
		return this.find(name).getCatalog();
	}

	public String getSchema(int index) throws ConfigException {
		return this.getAt(index).getSchema();
	}

	public String getSchema(String name) throws ConfigException {
		return this.find(name).getSchema();
	}

	public String getTable(int index) throws ConfigException {
		return this.getAt(index).getTable();
	}

	public String getTable(String name) throws ConfigException {
		return this.find(name).getTable();
	}

	public String getColumn(int index) throws ConfigException {
		return this.getAt(index).getColumn();
	}

	public String getColumn(String name) throws ConfigException {
		return this.find(name).getColumn();
	}

	public String getTypeName(int index) throws ConfigException {
		return this.getAt(index).getTypeName();
	}

	public String getTypeName(String name) throws ConfigException {
		return this.find(name).getTypeName();
	}

	public int getPrecision(int index) throws ConfigException {
		return this.getAt(index).getPrecision();
	}

	public int getPrecision(String name) throws ConfigException {
		return this.find(name).getPrecision();
	}

	public String getRemarks(int index) throws ConfigException {
		return this.getAt(index).getRemarks();
	}

	public String getRemarks(String name) throws ConfigException {
		return this.find(name).getRemarks();
	}

	public boolean isNullable(int index) throws ConfigException {
		return this.getAt(index).isNullable();
	}

	public boolean isNullable(String name) throws ConfigException {
		return this.find(name).isNullable();
	}

	public boolean isSearchable(int index) throws ConfigException {
		return this.getAt(index).isSearchable();
	}

	public boolean isSearchable(String name) throws ConfigException {
		return this.find(name).isSearchable();
	}

	public int getOrdinal(int index) throws ConfigException {
		return this.getAt(index).getOrdinal();
	}

	public int getOrdinal(String name) throws ConfigException {
		return this.find(name).getOrdinal();
	}

	/**
	 * toArray fills a newly sized array, so callers own the array, while the descriptors inside it
	 * are shared with the list.
	 */
	public ColumnDescriptor[] getAll() throws Exception {
		return this.items.toArray(new ColumnDescriptor[this.items.size()]);
	}

	public int indexOf(String cat, String schema, String table, String column) {
		int count = this.count();
		// The probe carries only the four name parts; the other constructor values do not affect
		// compare.
		ColumnDescriptor probe = new ColumnDescriptor(-1, cat, schema, table, column, -1, 0, 0, 0, false, false,
				false, true, false, false, false, null, null, null);
		for (int i = 0; i < count; i++) {
			// An entry that throws while being read is skipped rather than ending the search. The
			// first matching index is returned, and -1 is returned when nothing matches.
			try {
				if (compare(probe, getEntry(i)) == 0) {
					return i;
				}
			} catch (Exception ignore) {
			}
		}
		return -1;
	}

	@Override
	public int compare(ColumnDescriptor a, ColumnDescriptor b) {
		// A null on either side counts as equal, so a null entry matches any probe.
		if (a == null || b == null) {
			return 0;
		}
		int ret;
		ret = this.compareText(a.getCatalog(), b.getCatalog());
		if (ret != 0) {
			return ret;
		}
		ret = this.compareText(a.getSchema(), b.getSchema());
		if (ret != 0) {
			return ret;
		}
		ret = this.compareText(a.getTable(), b.getTable());
		if (ret != 0) {
			return ret;
		}
		return this.compareText(a.getColumn(), b.getColumn());
	}

	@Override
	protected String getFieldValue(ColumnDescriptor column, String colName) {
		if (ConfigUtil.equalsIgnoreCase("CatalogName", colName)) {
			return column.getCatalog();
		} else if (ConfigUtil.equalsIgnoreCase("SchemaName", colName)) {
			return column.getSchema();
		} else if (ConfigUtil.equalsIgnoreCase("TableName", colName)) {
			return column.getTable();
		}else if (ConfigUtil.equalsIgnoreCase("ColumnName", colName)) {
			return column.getColumn();
		}
		return column.getTable();
	}

	@Override
	protected String getKeyValue(ColumnDescriptor column) {
		// Descriptors supply no key value to EntryList.
		return null;
	}
}
