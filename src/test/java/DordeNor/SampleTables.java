package DordeNor;

import java.sql.Types;
import java.util.Arrays;
import java.util.Vector;

/**
 * A data source for the tests: two tables held in memory, Items and Categories. It lists their rows; the rest of
 * each query is left to the connection's in-memory evaluation.
 */
public class SampleTables extends MetadataBase {

	static final Object[][] CATEGORIES = { { 1, "Books" }, { 2, "Music" }, { 3, "Garden" } };
	static final Object[][] ITEMS = { { 10, "Atlas", 25.5, 1 }, { 11, "Novel", 8.0, 1 }, { 12, "Poems", 3.0, 1 },
			{ 20, "Vinyl", 30.0, 2 }, { 21, "Tape", 0.5, 2 }, { 30, "Spade", null, 3 } };

	public SampleTables(Connection3 connection, DataProvider delegate) {
		super(connection, delegate);
	}

	@Override
	public void setConnection(Connection3 connection) {
		this.context = connection;
	}

	@Override
	public Connection3 getConnection() {
		return context;
	}

	@Override
	public RequestContext2 createContext(ServiceRequest request) {
		return new EmptyContext(ContextType.None);
	}

	@Override
	public RequestContext2 createEmptyContext(ServiceRequest request) {
		return new EmptyContext(ContextType.None);
	}

	@Override
	public TableInfo[] fetchTables(String catalog, String schema, String table) {
		return new TableInfo[] { new TableInfo("CData", "Ebay", "Items", "TABLE", null, "Items for sale", false, null),
				new TableInfo("CData", "Ebay", "Categories", "TABLE", null, "Item categories", false, null) };
	}

	@Override
	public ColumnDescriptor[] getMetaColumns(String catalog, String schema, String table) throws Exception {
		if ("Items".equalsIgnoreCase(table)) {
			return new ColumnDescriptor[] { column(0, table, "ItemId", Types.INTEGER, true), column(1, table, "Title", Types.VARCHAR, false),
					column(2, table, "Price", Types.DOUBLE, false), column(3, table, "CategoryId", Types.INTEGER, false) };
		}
		if ("Categories".equalsIgnoreCase(table)) {
			return new ColumnDescriptor[] { column(0, table, "CategoryId", Types.INTEGER, true), column(1, table, "Name", Types.VARCHAR, false) };
		}
		throw new ConfigException("SampleTables", "The table [" + table + "] does not exist.");
	}

	private static ColumnDescriptor column(int ordinal, String table, String name, int type, boolean key) {
		return new ColumnDescriptor(ordinal, "CData", "Ebay", table, name, type, 100, 10, 0, false, true, false, !key, key, key,
				false, null, null, null);
	}

	@Override
	public RecordSource execute(ServiceRequest request, ParameterList params, int mode) throws Exception {
		String table = request.getQuery().getTableSource().getTable().getName();
		RecordCursor rows = new RecordCursor(getMetaColumns(null, null, table));
		if (!ModeFlags.isDescribe(mode)) {
			for (Object[] row : "Items".equalsIgnoreCase(table) ? ITEMS : CATEGORIES) {
				rows.addRow(new Vector<Object>(Arrays.asList(row)));
			}
		}
		return rows;
	}
}
