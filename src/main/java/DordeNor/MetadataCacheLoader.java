package DordeNor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import DordeNor.MetadataCache.CompletenessLevel;
import DordeNor.MetadataCache.MetadataType;

/**
 * Fills the metadata cache of a connection with the tables, views and their columns of its data source, so
 * that later lookups are answered from the cache. The metadata is kept in two tables of the connection's cache
 * database: read from them when they are there, else read from the source and written into them.
 */
class MetadataCacheLoader {

	static final SqlSource TABLES = new SqlSource(null, null, "CDATA_METADATA_TABLES");
	static final SqlSource COLUMNS = new SqlSource(null, null, "CDATA_METADATA_COLUMNS");

	private static final ColumnDescriptor[] TABLE_LAYOUT = { text("CatalogName"), text("SchemaName"), text("TableName"),
			text("TableType"), text("Operations"), text("Description"), flag("IsHidden"), text("Properties") };
	private static final ColumnDescriptor[] COLUMN_LAYOUT = { text("CatalogName"), text("SchemaName"), text("TableName"),
			text("ColumnName"), number("Ordinal"), number("DataType"), number("InternalType"), number("Length"),
			number("NumericPrecision"), number("NumericScale"), flag("IsGeneratedColumn"), flag("IsOwnedByDB"),
			flag("IsHidden"), flag("IsNullable"), flag("IsReadOnly"), flag("IsKey"), flag("IsAutoIncrement"),
			text("Description"), text("ReferencedTable"), text("Properties") };

	private final EbayConnectionBase connection;
	private final DataProvider source;

	/**
	 * @param source the provider whose metadata is cached; null for the provider chain of the connection
	 */
	public MetadataCacheLoader(EbayConnectionBase connection, DataProvider source) {
		this.connection = connection;
		this.source = source;
	}

	/**
	 * Loads the metadata; the count of tables and views loaded.
	 */
	public int load() throws Exception {
		MetadataCache cache = new MetadataCache(connection, source != null ? source : connection.getDataProvider());
		DatabaseSession db = connection.getSessionManager().getCacheSession();
		try {
			int count = TableChecker.exists(db, TABLES) && TableChecker.exists(db, COLUMNS) ? read(db, cache.getCache())
					: save(db, cache);
			connection.logMessage(Messages.format("Loaded the metadata of {0} tables and views into the cache.", count), 3);
			return count;
		} finally {
			cache.releaseCache();
		}
	}

	/**
	 * Reads the tables, views and columns of the source through the cache and writes them into the cache database.
	 */
	private int save(DatabaseSession db, MetadataCache cache) throws Exception {
		List<TableInfo> all = new ArrayList<TableInfo>(Arrays.asList(cache.fetchTables(null, null, null)));
		all.addAll(Arrays.asList(cache.fetchViews(null, null, null)));
		RowBuffer tables = new RowBuffer(TABLE_LAYOUT);
		RowBuffer columns = new RowBuffer(COLUMN_LAYOUT);
		for (TableInfo t : all) {
			tables.addRow(new Object[] { t.getCatalog(), t.getSchema(), t.getName(), t.getTableType(), t.getOperations(),
					t.getDescription(), t.isHidden(), properties(t.getProperties()) });
			for (ColumnDescriptor c : cache.fetchColumns(t.getCatalog(), t.getSchema(), t.getName())) {
				columns.addRow(new Object[] { c.getCatalog(), c.getSchema(), t.getName(), c.getName(), c.getOrdinal(),
						c.getDataType(), c.getInternalType(), c.getSize(), c.getPrecision(), c.getScale(), c.isGeneratedColumn(),
						c.isOwnedByDb(), c.isHidden(), c.isNullable(), c.isReadOnly(), c.isKey(), c.isAutoIncrement(),
						c.getDescription(), c.getReferences(), properties(c.getExtraProperties()) });
			}
		}
		WriteOptions options = new WriteOptions();
		options.replaceFlags = 1;
		db.execute(columns, COLUMNS, options);
		db.execute(tables, TABLES, options);
		return all.size();
	}

	/**
	 * Reads the tables, views and columns from the cache database into the store of the metadata cache.
	 */
	private int read(DatabaseSession db, MetadataCacheStore store) throws Exception {
		List<TableInfo> tables = new ArrayList<TableInfo>();
		List<TableInfo> views = new ArrayList<TableInfo>();
		RecordSource rs = select(db, TABLES);
		try {
			while (rs.next()) {
				TableInfo t = new TableInfo(text(rs, 0), text(rs, 1), text(rs, 2), text(rs, 3), text(rs, 4), text(rs, 5),
						flag(rs, 6), properties(text(rs, 7)));
				(t.isView() ? views : tables).add(t);
			}
		} finally {
			rs.close();
		}
		Map<String, List<ColumnDescriptor>> columns = new LinkedHashMap<String, List<ColumnDescriptor>>();
		rs = select(db, COLUMNS);
		try {
			while (rs.next()) {
				ColumnDescriptor c = new ColumnDescriptor(number(rs, 4), text(rs, 0), text(rs, 1), text(rs, 2), text(rs, 3),
						number(rs, 5), number(rs, 6), number(rs, 7), number(rs, 8), number(rs, 9), flag(rs, 10), flag(rs, 11),
						flag(rs, 12), flag(rs, 13), flag(rs, 14), flag(rs, 15), flag(rs, 16), text(rs, 17), text(rs, 18),
						properties(text(rs, 19)));
				columns.computeIfAbsent(MetadataCacheStore.cacheKey(c.getCatalog(), c.getSchema(), c.getTableName()),
						k -> new ArrayList<ColumnDescriptor>()).add(c);
			}
		} finally {
			rs.close();
		}
		store.addTables(null, null, tables.toArray(new TableInfo[0]));
		store.setStatus(MetadataType.Tables, null, null, CompletenessLevel.Full);
		store.addViews(null, null, views.toArray(new TableInfo[0]));
		store.setStatus(MetadataType.Views, null, null, CompletenessLevel.Full);
		for (List<ColumnDescriptor> c : columns.values()) {
			store.addColumns(c.get(0).getCatalog(), c.get(0).getSchema(), c.get(0).getTableName(),
					c.toArray(new ColumnDescriptor[0]));
		}
		return tables.size() + views.size();
	}

	private static RecordSource select(DatabaseSession db, SqlSource table) throws Exception {
		return db.runQuery("SELECT * FROM " + table.getName(), null);
	}

	/**
	 * The extra properties of an entry (names and values, one after the other) as name=value pairs.
	 */
	private static String properties(List<?> properties) {
		KeyValueBuilder text = new KeyValueBuilder();
		for (int i = 0; properties != null && i + 1 < properties.size(); i += 2) {
			text.add(String.valueOf(properties.get(i)), properties.get(i + 1) == null ? null : properties.get(i + 1).toString());
		}
		return text.build();
	}

	private static List<Object> properties(String text) {
		List<Object> properties = new ArrayList<Object>();
		for (Map.Entry<String, String> e : ItemCollector.parse(text).entrySet()) {
			properties.add(e.getKey());
			properties.add(e.getValue());
		}
		return properties;
	}

	private static String text(RecordSource rs, int column) throws Exception {
		return (String) rs.getValue(column, Types.VARCHAR);
	}

	private static int number(RecordSource rs, int column) throws Exception {
		Object value = rs.getValue(column, Types.INTEGER);
		return value == null ? 0 : ((Number) value).intValue();
	}

	private static boolean flag(RecordSource rs, int column) throws Exception {
		return Boolean.TRUE.equals(rs.getValue(column, Types.BOOLEAN));
	}

	private static ColumnDescriptor text(String name) {
		return new ColumnDescriptor(name, Types.VARCHAR, 4000);
	}

	private static ColumnDescriptor number(String name) {
		return new ColumnDescriptor(name, Types.INTEGER, 10);
	}

	private static ColumnDescriptor flag(String name) {
		return new ColumnDescriptor(name, Types.BOOLEAN, 1);
	}
}
