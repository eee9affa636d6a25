package DordeNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cache: CACHE into the embedded Derby database and Offline queries from it, CHECKCACHE, the sync status
 * table, the metadata cache and the memory (temp) tables. The data source is a Derby database of its own
 * holding an Items table, reached as the connection's provider chain reaches its source.
 */
class CacheTest {

	@TempDir
	Path dir;

	/**
	 * The statements of the cache (CACHE, CHECKCACHE) as the statement factory of the connection makes them.
	 */
	static final QueryStatementFactory FACTORY = new QueryStatementFactory() {
		@Override
		public AbstractQueryStatement createStatement(Request2 connection, int resultType, String sql) throws Exception {
			if (sql.trim().toUpperCase().startsWith("CHECKCACHE")) {
				return createStatement(connection, resultType,
						new Statement2(sql, new CheckRequest(new ApiSession(sql), ApiContext.getDefault()), StatementType.OTHERS));
			}
			return super.createStatement(connection, resultType, sql);
		}

		@Override
		public AbstractQueryStatement createStatement(Request2 connection, int resultType, Statement2 query) throws Exception {
			AbstractQueryStatement statement;
			if (query.getQuery() instanceof CacheStatement) {
				statement = new TempStatement();
			} else if (query.getQuery() instanceof CheckRequest) {
				statement = new CheckCacheStatement();
			} else {
				return super.createStatement(connection, resultType, query);
			}
			statement.init(connection, query, resultType);
			return statement;
		}
	};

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

	private Request2 connect(final DataProvider source, String... properties) {
		Hashtable<String, String> p = new Hashtable<String, String>();
		p.put("CacheLocation", dir.resolve("cache").toString());
		p.put("ReplicationTimeCheckColumns", "Modified");
		for (int i = 0; i + 1 < properties.length; i += 2) {
			p.put(properties[i], properties[i + 1]);
		}
		return new Request2(p) {
			@Override
			protected DataProvider createDataProvider() throws Exception {
				SessionManager sessions = getSessionManager();
				sessions.setSource(source);
				return new ExecModel(this, sessions);
			}

			@Override
			public synchronized QueryStatementFactory getStatementFactory() {
				return FACTORY;
			}
		};
	}

	private static List<String> rows(Request2 connection, String sql) throws Exception {
		AbstractQueryStatement statement = connection.getStatementFactory().createStatement(connection, 1, sql);
		RecordSource rs = statement.execute(new ParameterList());
		List<String> rows = new ArrayList<String>();
		while (rs.next()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < rs.getColumnCount(); i++) {
				row.append(i == 0 ? "" : "|").append(rs.getValue(i, java.sql.Types.VARCHAR));
			}
			rows.add(row.toString());
		}
		statement.close();
		return rows;
	}

	private static int update(Request2 connection, String sql) throws Exception {
		AbstractQueryStatement statement = connection.getStatementFactory().createStatement(connection, 1, sql);
		int count = statement.execute(new ParameterList()).getUpdateCount();
		statement.close();
		return count;
	}

	@Test
	void cachedRowsAnswerOfflineQueriesFromDerby() throws Exception {
		Request2 live = connect(source());
		assertEquals(3, update(live, "CACHE SELECT * FROM Items"));
		assertEquals("Apache Derby", live.getSessionManager().getCacheSession().getConnection().getMetaData().getDatabaseProductName());

		Request2 offline = connect(null, "Offline", "true");
		assertEquals(List.of("Desk|99"), rows(offline, "SELECT Title, Price FROM Items WHERE ItemId = '2'"));
	}

	@Test
	void aNewColumnIsAddedToTheCacheTableOnlyWithAlter() throws Exception {
		Request2 live = connect(source());
		update(live, "CACHE Stock SELECT ItemId, Title FROM Items");
		Exception e = assertThrows(Exception.class, () -> update(live, "CACHE Stock SELECT ItemId, Title, Price FROM Items"));
		assertTrue(e.getMessage().contains("The table schema has been modified"), e.getMessage());
		assertEquals(3, update(live, "CACHE Stock WITH ALTER SELECT ItemId, Title, Price FROM Items"));
		assertEquals(List.of("Chair|45"), rows(connect(null, "Offline", "true"), "SELECT Title, Price FROM Stock WHERE ItemId = '3'"));
	}

	@Test
	void autoCacheAnswersFromTheCacheWithinTheTolerance() throws Exception {
		DatabaseSession source = source();
		Request2 live = connect(source, "AutoCache", "true", "CacheTolerance", "600");
		assertEquals(3, rows(live, "SELECT * FROM Items").size());
		source.runQuery("DELETE FROM Items", null).close();
		assertEquals(3, rows(live, "SELECT * FROM Items").size());
		assertEquals(List.of("Lamp"), rows(connect(null, "Offline", "true"), "SELECT Title FROM Items WHERE ItemId = '1'"));
	}

	@Test
	void checkCacheRepairsChangedAndDeletedRows() throws Exception {
		DatabaseSession source = source();
		Request2 live = connect(source);
		update(live, "CACHE SELECT * FROM Items");
		source.runQuery("UPDATE Items SET Title = 'Floor lamp', Modified = TIMESTAMP('2024-02-01 10:00:00') WHERE ItemId = '1'", null).close();
		source.runQuery("DELETE FROM Items WHERE ItemId = '3'", null).close();

		assertEquals(2, update(live, "CHECKCACHE Items AGAINST Items WITH REPAIR"));
		Request2 offline = connect(null, "Offline", "true");
		assertEquals(List.of("1|Floor lamp", "2|Desk"), rows(offline, "SELECT ItemId, Title FROM Items ORDER BY ItemId"));
		assertEquals(0, update(live, "CHECKCACHE Items AGAINST Items"));
	}

	@Test
	void syncStatusRowIsKeptPerQuery() throws Exception {
		Request2 connection = connect(source());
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
	void metadataCacheAnswersRepeatedLookupsUntilItExpires() throws Exception {
		final int[] calls = new int[1];
		Hashtable<String, String> settings = new Hashtable<String, String>();
		settings.put("connectionstring", "jdbc:derby:" + dir.resolve("source") + ";create=true");
		source().close();
		DatabaseSession counted = new DatabaseSession(new Request2(new Hashtable<String, String>()), settings) {
			@Override
			public ColumnDescriptor[] fetchColumns(String catalog, String schema, String table) throws Exception {
				calls[0]++;
				return super.fetchColumns(catalog, schema, table);
			}
		};
		Request2 connection = connect(counted, "SchemaCacheDuration", "1");
		MetadataCache cache = new MetadataCache(connection, counted);

		assertEquals(4, cache.fetchColumns(null, "APP", "ITEMS").length);
		assertEquals(4, cache.fetchColumns(null, "APP", "ITEMS").length);
		assertEquals(1, calls[0]);
		Thread.sleep(1100);
		cache.fetchColumns(null, "APP", "ITEMS");
		assertEquals(2, calls[0]);
	}

	@Test
	void insertsIntoATempTableJoinWithASourceTable() throws Exception {
		Request2 connection = connect(source());
		for (String[] pick : new String[][] { { "1", "2" }, { "3", "5" } }) {
			ParameterList params = new ParameterList();
			params.add(new Parameter("id", pick[0]));
			params.add(new Parameter("qty", pick[1]));
			RecordSource rs = connection.getDataProvider().execute(
					new ServiceRequest(Statement2.parse("INSERT INTO Picks#TEMP (ItemId, Qty) VALUES (@id, @qty)"), 1), params, 0);
			assertEquals(1, rs.getUpdateCount());
		}
		assertEquals(List.of("Chair|5", "Lamp|2"),
				rows(connection, "SELECT i.Title, p.Qty FROM Items i JOIN Picks#TEMP p ON i.ItemId = p.ItemId ORDER BY i.Title"));
	}
}
