package DordeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The links of the provider chain and the result sets the SELECT path passes through.
 */
class ProviderChainTest {

	private static Connection connect(String chain, boolean enhancedSql) {
		Hashtable<String, String> props = new Hashtable<String, String>();
		props.put("DataContextChain", chain);
		props.put("SupportEnhancedSQL", String.valueOf(enhancedSql));
		return new SessionContext(new Request2(props), null);
	}

	@Test
	void passthroughLinkAnswersNoTableSelectAndReadsResultsBySelectList() throws Exception {
		try (Connection c = connect(SampleTables.class.getName() + "," + PassthroughProvider.class.getName(), false)) {
			Statement st = c.createStatement();
			assertEquals(List.of("X|B"), JdbcTest.rows(st.executeQuery("SELECT 'X' AS a, UPPER('b') AS b")));
			assertEquals(List.of("ATLAS", "NOVEL", "POEMS", "VINYL", "TAPE", "SPADE"),
					JdbcTest.rows(st.executeQuery("SELECT UPPER(Title) AS t FROM Items")));
		}
	}

	@Test
	void defaultChainListsItsCatalogAndSchema() throws Exception {
		try (Connection c = new SessionContext(new Request2(new Hashtable<String, String>()), null)) {
			assertEquals(List.of("CData"), JdbcTest.rows(c.getMetaData().getCatalogs()));
			assertEquals(List.of("Ebay|CData"), JdbcTest.rows(c.getMetaData().getSchemas()));
		}
	}

	@Test
	void itemSpecificsQueryRunsInSlicesOnePerItemId() throws Exception {
		ItemSpecificsTable.requests.clear();
		try (Connection c = connect(ItemSpecificsTable.class.getName(), true)) {
			assertEquals(List.of("1|Colour", "2|Size"), JdbcTest.rows(c.createStatement()
					.executeQuery("SELECT ItemId, Name FROM ItemSpecifics WHERE ItemId IN (1, 2) ORDER BY ItemId")));
		}
		assertEquals(2, ItemSpecificsTable.requests.size(), ItemSpecificsTable.requests.toString());
		assertTrue(ItemSpecificsTable.requests.get(0).contains("'1'") && ItemSpecificsTable.requests.get(1).contains("'2'"),
				ItemSpecificsTable.requests.toString());
	}

	/**
	 * An ItemSpecifics table that lists all its rows for any query and keeps the WHERE of each query it gets.
	 */
	public static class ItemSpecificsTable extends SampleTables {

		static final List<String> requests = new ArrayList<String>();

		public ItemSpecificsTable(Connection3 connection, DataProvider delegate) {
			super(connection, delegate);
		}

		@Override
		public ColumnDescriptor[] getMetaColumns(String catalog, String schema, String table) throws Exception {
			if (!"ItemSpecifics".equalsIgnoreCase(table)) {
				return super.getMetaColumns(catalog, schema, table);
			}
			return new ColumnDescriptor[] {
					new ColumnDescriptor(0, "CData", "Ebay", table, "ItemId", Types.INTEGER, 10, 10, 0, false, true, false, false, true, true,
							false, null, null, null),
					new ColumnDescriptor(1, "CData", "Ebay", table, "Name", Types.VARCHAR, 100, 0, 0, false, true, false, true, false, false,
							false, null, null, null) };
		}

		@Override
		public RecordSource execute(ServiceRequest request, ParameterList params, int mode) throws Exception {
			if (!"ItemSpecifics".equalsIgnoreCase(request.getQuery().getTableSource().getTable().getName())) {
				return super.execute(request, params, mode);
			}
			requests.add(String.valueOf(request.getQuery().getSelect().getFilter()));
			RecordCursor rows = new RecordCursor(getMetaColumns(null, null, "ItemSpecifics"));
			for (Object[] row : new Object[][] { { 1, "Colour" }, { 2, "Size" }, { 3, "Brand" } }) {
				rows.addRow(new Vector<Object>(Arrays.asList(row)));
			}
			return rows;
		}
	}

	@Test
	void viewsOfAViewCatalogAreListedAndQueried() throws Exception {
		Hashtable<String, String> props = new Hashtable<String, String>();
		props.put("DataContextChain", SampleTables.class.getName() + "," + ViewAwareMetadata.class.getName());
		Request2 connection = new Request2(props);
		DataProvider link = connection.getDataProvider();
		while (!(link instanceof ViewAwareMetadata)) {
			link = link.getDataAccess();
		}
		((ViewAwareMetadata) link).addViewProvider(new CheapItems());
		try (Connection c = new SessionContext(connection, null)) {
			assertEquals(List.of("Novel|8", "Poems|3", "Tape|0.5"),
					JdbcTest.rows(c.createStatement().executeQuery("SELECT Title, Price FROM CheapItems ORDER BY Title")));
			assertEquals(List.of("CheapItems|VIEW"), JdbcTest.rows(c.createStatement()
					.executeQuery("SELECT TableName, TableType FROM sys_tables WHERE TableName = 'CheapItems'")));
		}
	}

	/**
	 * A catalog with one view, CheapItems: the items that cost less than 10.
	 */
	static class CheapItems extends ViewCatalog {

		@Override
		public String[] getViewNames(String tableType) {
			return new String[] { "CheapItems" };
		}

		@Override
		public ColumnDescriptor[] getViewColumns(String viewName) throws Exception {
			return "CheapItems".equalsIgnoreCase(viewName) ? new SampleTables(null, null).getMetaColumns(null, null, "Items") : null;
		}

		@Override
		public SqlSource resolveView(SqlSource source) throws Exception {
			if (!"CheapItems".equalsIgnoreCase(source.getName())) {
				return source;
			}
			String alias = source.getAlias() == null ? source.getName() : source.getAlias();
			return new SqlSource(Statement2.parse("SELECT * FROM Items WHERE Price < 10").getSelect(), alias);
		}
	}
}
