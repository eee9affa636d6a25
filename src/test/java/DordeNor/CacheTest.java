package DordeNor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cache: CACHE into the embedded Derby database and Offline queries from it, CHECKCACHE, the sync status
 * table, the metadata cache and the memory (temp) tables, through the JDBC connection. The data source is a Derby
 * database of its own holding an Items table, the bottom of the connection's provider chain.
 */
class CacheTest {

	@TempDir
	Path dir;

	/**
	 * The data source of the tests: the Derby database in the folder the connection's SourceDatabase names.
	 */
	public static class DerbySource extends DatabaseSession {
		public DerbySource(Connection3 connection, DataProvider below) {
			super(connection, Map.of("providername", ProviderInfo.DERBY_DRIVER, "connectionstring",
					"jdbc:derby:" + connection.getProperty("SourceDatabase")));
		}
	}

	private DatabaseSession source() throws Exception {
		Hashtable<String, String> settings = new Hashtable<String, String>();
		settings.put("connectionstring", "jdbc:derby:" + dir.resolve("source") + ";create=true");
		DatabaseSession source = new ProviderFactory(new Request2(new Hashtable<String, String>())).create(ProviderInfo.DERBY_DRIVER, settings);
		source.open();
		source.runQuery("CREATE TABLE Items (ItemId VARCHAR(20) PRIMARY KEY, Title VARCHAR(100), Price DOUBLE, Modified TIMESTAMP)", null).close();
		source.runQuery("INSERT INTO Items VALUES ('1', 'Lamp', 12.5, TIMESTAMP('2024-01-01 10:00:00')), "
				+ "('2', 'Desk', 99.0, TIMESTAMP('2024-01-02 10:00:00')), ('3', 'Chair', 45.0, TIMESTAMP('2024-01-03 10:00:00'))", null).close();
		return source;
	}

	private Request2 request(String... properties) {
		Hashtable<String, String> p = new Hashtable<String, String>();
		p.put("DataContextChain", DerbySource.class.getName());
		p.put("Other", "SourceDatabase=" + dir.resolve("source"));
		p.put("CacheLocation", dir.resolve("cache").toString());
		p.put("ReplicationTimeCheckColumns", "Modified");
		for (int i = 0; i + 1 < properties.length; i += 2) {
			p.put(properties[i], properties[i + 1]);
		}
		return new Request2(p);
	}

	private Statement connect(String... properties) throws Exception {
		return new SessionContext(request(properties), null).createStatement();
	}

	private static List<String> rows(Statement statement, String sql) throws Exception {
		return JdbcTest.rows(statement.executeQuery(sql));
	}

	@Test
	void cachedRowsAnswerOfflineQueriesFromDerby() throws Exception {
		source();
		Request2 live = request();
		assertEquals(3, new SessionContext(live, null).createStatement().executeUpdate("CACHE SELECT * FROM Items"));
		assertEquals("Apache Derby", live.getSessionManager().getCacheSession().getConnection().getMetaData().getDatabaseProductName());

		assertEquals(List.of("Desk|99"), rows(connect("Offline", "true"), "SELECT Title, Price FROM Items WHERE ItemId = '2'"));
	}

	@Test
	void aNewColumnIsAddedToTheCacheTableOnlyWithAlter() throws Exception {
		source();
		Statement live = connect();
		live.executeUpdate("CACHE Stock SELECT ItemId, Title FROM Items");
		Exception e = assertThrows(Exception.class, () -> live.executeUpdate("CACHE Stock SELECT ItemId, Title, Price FROM Items"));
		assertTrue(e.getMessage().contains("The table schema has been modified"), e.getMessage());
		assertEquals(3, live.executeUpdate("CACHE Stock WITH ALTER SELECT ItemId, Title, Price FROM Items"));
		assertEquals(List.of("Chair|45"), rows(connect("Offline", "true"), "SELECT Title, Price FROM Stock WHERE ItemId = '3'"));
	}

	@Test
	void autoCacheAnswersFromTheCacheWithinTheTolerance() throws Exception {
		DatabaseSession source = source();
		Statement live = connect("AutoCache", "true", "CacheTolerance", "600");
		assertEquals(3, rows(live, "SELECT * FROM Items").size());
		source.runQuery("DELETE FROM Items", null).close();
		assertEquals(3, rows(live, "SELECT * FROM Items").size());
		assertEquals(List.of("Lamp"), rows(connect("Offline", "true"), "SELECT Title FROM Items WHERE ItemId = '1'"));
	}

	@Test
	void checkCacheRepairsChangedAndDeletedRows() throws Exception {
		DatabaseSession source = source();
		Statement live = connect();
		live.executeUpdate("CACHE SELECT * FROM Items");
		source.runQuery("UPDATE Items SET Title = 'Floor lamp', Modified = TIMESTAMP('2024-02-01 10:00:00') WHERE ItemId = '1'", null).close();
		source.runQuery("DELETE FROM Items WHERE ItemId = '3'", null).close();

		assertEquals(2, live.executeUpdate("CHECKCACHE Items AGAINST Items WITH REPAIR"));
		assertEquals(List.of("1|Floor lamp", "2|Desk"), rows(connect("Offline", "true"), "SELECT ItemId, Title FROM Items ORDER BY ItemId"));
		assertEquals(0, live.executeUpdate("CHECKCACHE Items AGAINST Items"));
	}

	@Test
	void syncStatusRowIsKeptPerQuery() throws Exception {
		source();
		Request2 connection = request();
		Statement2 query = Statement2.parse("SELECT * FROM Items");
		SyncStatusTable status = SyncStatusTable.open(connection, new ReplicationSettings(connection));
		status.upsert(query.getQuery(), null, TimeMark.now(), "S", "first", 3, null);
		status.upsert(query.getQuery(), new TimeMark(2024, 1, 3, 10, 0, 0), TimeMark.now(), "S", "again", 4, null);

		status.loadStatus(query.getQuery());
		assertTrue(status.moveNext());
		assertEquals("again", status.getInfo());
		assertEquals(4, status.getAffectedRows());
		assertEquals(2024, status.getLastModTime().getYear());
		assertFalse(status.moveNext());
	}

	@Test
	void eachCacheRunLeavesItsRowInSysSyncStatus() throws Exception {
		source();
		Statement live = connect();
		live.executeUpdate("CACHE SELECT * FROM Items");
		live.executeUpdate("CACHE Cheap WITH TRUNCATE SELECT ItemId, Price FROM Items WHERE Price < 50");
		assertEquals(List.of("SELECT * FROM Items|S|3|true", "SELECT ItemId, Price FROM Items|S|2|true"),
				rows(live, "SELECT Query, Status, AffectedRows, LastRunTime IS NOT NULL FROM sys_syncstatus ORDER BY Query"));
	}

	/**
	 * The schema scripts of the default chain as the source: offline, the columns of Categories (whose rows were
	 * never cached) come from the metadata the first connection stored in the cache database.
	 */
	@Test
	void cacheMetadataAnswersColumnsFromTheCacheDatabaseOffline() throws Exception {
		String chain = ScriptMetadataProvider.class.getName() + "," + CredentialFileStore.class.getName();
		rows(connect("DataContextChain", chain, "CacheMetadata", "true"), "SELECT COUNT(*) FROM sys_tables");
		assertEquals(List.of("CategoryID|The ID of the category."), rows(connect("DataContextChain", chain, "CacheMetadata", "true",
				"Offline", "true"), "SELECT ColumnName, Description FROM sys_tablecolumns WHERE TableName = 'Categories' AND IsKey = 'true'"));
	}

	@Test
	void metadataCacheAnswersRepeatedLookupsUntilItExpires() throws Exception {
		final int[] calls = new int[1];
		source().close();
		Request2 connection = request("SchemaCacheDuration", "1");
		DatabaseSession counted = new DerbySource(connection, null) {
			@Override
			public ColumnDescriptor[] fetchColumns(String catalog, String schema, String table) throws Exception {
				calls[0]++;
				return super.fetchColumns(catalog, schema, table);
			}
		};
		MetadataCache cache = new MetadataCache(connection, counted);

		assertEquals(4, cache.fetchColumns(null, "APP", "ITEMS").length);
		assertEquals(4, cache.fetchColumns(null, "APP", "ITEMS").length);
		assertEquals(1, calls[0]);
		Thread.sleep(1100);
		cache.fetchColumns(null, "APP", "ITEMS");
		assertEquals(2, calls[0]);
	}

	@Test
	void aBatchOfInsertsIntoATempTableJoinsWithASourceTable() throws Exception {
		source();
		Statement statement = connect();
		statement.addBatch("INSERT INTO Picks#TEMP (ItemId, Qty) VALUES ('1', 2)");
		statement.addBatch("INSERT INTO Picks#TEMP (ItemId, Qty) VALUES ('3', 5)");
		assertArrayEquals(new int[] { 1, 1 }, statement.executeBatch());
		assertEquals(List.of("Chair|5", "Lamp|2"),
				rows(statement, "SELECT i.Title, p.Qty FROM Items i JOIN Picks#TEMP p ON i.ItemId = p.ItemId ORDER BY i.Title"));
	}

	@Test
	void anUpdateOnOtherColumnsThanTheKeyRunsRowByRow() throws Exception {
		source();
		Statement statement = connect();
		assertEquals(2, statement.executeUpdate("UPDATE Items SET Price = 0 WHERE Price > 40"));
		assertEquals(List.of("1|12.5", "2|0", "3|0"), rows(statement, "SELECT ItemId, Price FROM Items ORDER BY ItemId"));
	}
}
