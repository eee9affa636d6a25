package DordeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JdbcTest {

	/**
	 * A connection behind the licence check: made from the connection classes, with the sample tables below the
	 * system tables.
	 */
	static Connection connect() {
		Hashtable<String, String> props = new Hashtable<String, String>();
		props.put("DataContextChain", SampleTables.class.getName());
		return new SessionContext(new Request2(props), null);
	}

	static List<String> rows(ResultSet rs) throws SQLException {
		List<String> rows = new ArrayList<String>();
		int n = rs.getMetaData().getColumnCount();
		while (rs.next()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i <= n; i++) {
				sb.append(i > 1 ? "|" : "").append(rs.getString(i));
			}
			rows.add(sb.toString());
		}
		return rows;
	}

	@Test
	void joinGroupOrderAndLimitAreEvaluatedInMemory() throws Exception {
		try (Connection c = connect()) {
			ResultSet rs = c.createStatement().executeQuery("SELECT c.Name AS Category, COUNT(*) AS Items, SUM(i.Price) AS Total "
					+ "FROM Items i JOIN Categories c ON i.CategoryId = c.CategoryId WHERE i.Price > 1 "
					+ "GROUP BY c.Name ORDER BY Items DESC, c.Name LIMIT 2");
			ResultSetMetaData md = rs.getMetaData();
			assertEquals("Category", md.getColumnLabel(1));
			assertEquals("Name", md.getColumnName(1));
			assertEquals(Types.BIGINT, md.getColumnType(2));
			assertEquals(List.of("Books|3|36.5", "Music|1|30"), rows(rs));
			assertTrue(rs.previous());
			assertEquals(2, rs.getRow());
			assertEquals("Music", rs.getString(1));
		}
	}

	@Test
	void outerJoinsNullsSubqueriesAndUnions() throws Exception {
		try (Connection c = connect()) {
			Statement st = c.createStatement();
			assertEquals(List.of("Garden|null"), rows(st.executeQuery("SELECT c.Name, i.Title FROM Categories c "
					+ "LEFT JOIN Items i ON i.CategoryId = c.CategoryId AND i.Price IS NOT NULL WHERE i.ItemId IS NULL")));
			assertEquals(List.of("ATLAS", "VINYL"), rows(st.executeQuery("SELECT UPPER(Title) FROM Items "
					+ "WHERE Price > (SELECT AVG(Price) FROM Items) ORDER BY Title")));
			assertEquals(List.of("Books", "Garden", "Music"), rows(st.executeQuery("SELECT Name FROM Categories "
					+ "WHERE EXISTS (SELECT 1 FROM Items WHERE Items.CategoryId = Categories.CategoryId) ORDER BY Name")));
			assertEquals(List.of("1", "2", "3"), rows(st.executeQuery("SELECT CategoryId FROM Items UNION "
					+ "SELECT CategoryId FROM Categories ORDER BY 1")));
			PreparedStatement ps = c.prepareStatement("SELECT Title FROM Items WHERE CategoryId = ? AND Price < ? ORDER BY Price");
			ps.setInt(1, 1);
			ps.setDouble(2, 10);
			assertEquals(List.of("Poems", "Novel"), rows(ps.executeQuery()));
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT Colour FROM Items"));
			assertTrue(e.getMessage().contains("Colour"), e.getMessage());
		}
	}

	@Test
	void systemTablesAndDatabaseMetaData() throws Exception {
		try (Connection c = connect()) {
			Statement st = c.createStatement();
			assertEquals(List.of("Categories|TABLE", "Items|TABLE"),
					rows(st.executeQuery("SELECT TableName, TableType FROM sys_tables ORDER BY TableName")));
			assertEquals(List.of("ItemId|4|true", "Title|12|false", "Price|8|false", "CategoryId|4|false"),
					rows(st.executeQuery("SELECT ColumnName, DataType, IsKey FROM sys_tablecolumns WHERE TableName = 'Items' ORDER BY Ordinal")));
			DatabaseMetaData md = c.getMetaData();
			ResultSet cols = md.getColumns(null, null, "Categories", null);
			assertTrue(cols.next());
			assertEquals("CategoryId", cols.getString("COLUMN_NAME"));
			assertEquals(Types.INTEGER, cols.getInt("DATA_TYPE"));
			assertEquals(1, cols.getInt("ORDINAL_POSITION"));
			ResultSet keys = md.getPrimaryKeys(null, null, "Items");
			assertTrue(keys.next());
			assertEquals("ItemId", keys.getString("COLUMN_NAME"));
		}
	}

	/**
	 * The sample tables and Bids, whose ItemId and CategoryId each refer to one of them.
	 */
	public static class BidTables extends SampleTables {
		public BidTables(Connection3 connection, DataProvider delegate) {
			super(connection, delegate);
		}

		@Override
		public ColumnDescriptor[] getMetaColumns(String catalog, String schema, String table) throws Exception {
			if (!"Bids".equalsIgnoreCase(table)) {
				return super.getMetaColumns(catalog, schema, table);
			}
			return new ColumnDescriptor[] { new ColumnDescriptor(0, "CData", "Ebay", table, "BidId", Types.INTEGER, 100, 10, 0, false, true, false, false, false, true, false, null, null, null),
					new ColumnDescriptor(1, "CData", "Ebay", table, "ItemId", Types.INTEGER, 100, 10, 0, false, true, false, true, false, false, false, null, "Items.ItemId", null),
					new ColumnDescriptor(2, "CData", "Ebay", table, "CategoryId", Types.INTEGER, 100, 10, 0, false, true, false, true, false, false, false, null, "Categories.CategoryId", null) };
		}
	}

	@Test
	void foreignKeysOfATableAreSeparateKeys() throws Exception {
		Hashtable<String, String> props = new Hashtable<String, String>();
		props.put("DataContextChain", BidTables.class.getName());
		try (Connection c = new SessionContext(new Request2(props), null)) {
			DatabaseMetaData md = c.getMetaData();
			List<String> keys = new ArrayList<String>();
			ResultSet rs = md.getImportedKeys(null, null, "Bids");
			while (rs.next()) {
				keys.add(rs.getString("PKTABLE_NAME") + "|" + rs.getString("FKCOLUMN_NAME") + "|" + rs.getInt("KEY_SEQ"));
			}
			assertEquals(List.of("Items|ItemId|1", "Categories|CategoryId|1"), keys);
			rs = md.getCrossReference(null, null, "Categories", null, null, "Bids");
			assertTrue(rs.next());
			assertEquals("FK_Bids_CategoryId", rs.getString("FK_NAME"));
			assertFalse(rs.next());
		}
	}

	@Test
	void insertSelectFillsATempTable() throws Exception {
		try (Connection c = connect()) {
			Statement st = c.createStatement();
			assertEquals(2, st.executeUpdate("INSERT INTO Cheap#TEMP (ItemId, Title) SELECT ItemId, Title FROM Items WHERE Price < 5"));
			assertEquals(List.of("12|Poems", "21|Tape"), rows(st.executeQuery("SELECT ItemId, Title FROM Cheap#TEMP ORDER BY ItemId")));
		}
	}

	@Test
	void tempTableFilledByBatchAndByInsertKeepsEveryRow() throws Exception {
		try (Connection c = connect()) {
			Statement st = c.createStatement();
			st.addBatch("INSERT INTO Notes#TEMP (ItemId, NoteText) VALUES ('1', 'batch')");
			st.executeBatch();
			st.executeUpdate("INSERT INTO Notes#TEMP (ItemId, NoteText) VALUES ('2', 'insert')");
			st.executeUpdate("INSERT INTO Later#TEMP (ItemId, NoteText) VALUES ('3', 'insert')");
			st.addBatch("INSERT INTO Later#TEMP (ItemId, NoteText) VALUES ('4', 'batch')");
			st.executeBatch();
			assertEquals(List.of("1|batch", "2|insert"), rows(st.executeQuery("SELECT ItemId, NoteText FROM Notes#TEMP")));
			assertEquals(List.of("3|insert", "4|batch"), rows(st.executeQuery("SELECT ItemId, NoteText FROM Later#TEMP")));
		}
	}

	@Test
	void generatedKeysAreTheRowsOfTheLastInsert() throws Exception {
		try (Connection c = connect()) {
			Statement st = c.createStatement();
			st.executeUpdate("INSERT INTO Keys#TEMP (ItemId, Title) VALUES ('5', 'Five')", Statement.RETURN_GENERATED_KEYS);
			assertEquals(List.of("5|Five"), rows(st.getGeneratedKeys()));
			PreparedStatement ps = c.prepareStatement("INSERT INTO Keys#TEMP (ItemId, Title) VALUES (?, ?)", Statement.RETURN_GENERATED_KEYS);
			for (String id : List.of("6", "7")) {
				ps.setString(1, id);
				ps.setString(2, "T" + id);
				ps.executeUpdate();
			}
			assertEquals(List.of("7|T7"), rows(ps.getGeneratedKeys()));
			st.addBatch("INSERT INTO Keys#TEMP (ItemId, Title) VALUES ('8', 'T8')");
			st.addBatch("INSERT INTO Keys#TEMP (ItemId, Title) VALUES ('9', 'T9')");
			st.executeBatch();
			assertEquals(List.of("8|T8", "9|T9"), rows(st.getGeneratedKeys()));
			st.executeUpdate("INSERT INTO Cheap#TEMP (ItemId, Title) SELECT ItemId, Title FROM Items WHERE Price < 5", Statement.RETURN_GENERATED_KEYS);
			assertEquals(List.of("12|Poems", "21|Tape"), rows(st.getGeneratedKeys()));
		}
	}

	@Test
	void connectionLogKeepsItsVerbosityAndRotates(@TempDir Path dir) throws Exception {
		Hashtable<String, String> props = new Hashtable<String, String>();
		props.put("DataContextChain", SampleTables.class.getName());
		props.put("Logfile", dir.resolve("driver.log").toString());
		props.put("Verbosity", "2");
		props.put("MaxLogFileSize", "1KB");
		props.put("MaxLogFileCount", "2");
		try (Connection c = new SessionContext(new Request2(props), null)) {
			for (int i = 0; i < 20; i++) {
				c.createStatement().executeQuery("SELECT Title FROM Items WHERE ItemId = " + i).close();
			}
		}
		assertEquals(2, dir.toFile().list().length);
		String log = Files.readString(dir.resolve("driver.log"));
		assertTrue(log.contains("Executed query: [SELECT Title FROM Items WHERE ItemId = 19]"), log);
		assertFalse(log.contains("Evaluated in memory"), log);
	}

	@Test
	void statementsAreRefusedWithThePendingLicenceError() throws Exception {
		Class.forName("cdata.jdbc.ebay.EbayDriver");
		try (Connection c = DriverManager.getConnection("jdbc:ebay:DataContextChain=" + SampleTables.class.getName())) {
			SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT * FROM Items"));
			assertTrue(e.getMessage().startsWith("No license was found at "), e.getMessage());
		}
	}
}
