package DordeNor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlParserTest {

	/** Parses, writes back with the default writer, and checks the text reads back the same. */
	static String roundTrip(String sql) throws Exception {
		String written = Statement2.parse(sql).getQuery().toString();
		assertEquals(written, Statement2.parse(written).getQuery().toString(), "written text parses to the same statement");
		return written;
	}

	@Test
	void everyStatementKindIsWrittenBack() throws Exception {
		assertEquals("SELECT a.x, COUNT(*) FROM Orders a LEFT OUTER JOIN Items b ON a.ItemId = b.ItemId WHERE a.Total > 10 GROUP BY a.x ORDER BY 2 DESC LIMIT 5",
			roundTrip("SELECT [a].x, COUNT(*) FROM Orders a LEFT JOIN Items b ON a.ItemId=b.ItemId WHERE a.Total > 10 GROUP BY a.x ORDER BY 2 DESC LIMIT 5"));
		assertEquals("SELECT DISTINCT [My Col], CASE WHEN n > 1 THEN 'it''s' ELSE NULL END AS k FROM s.t WHERE (a = 1 OR b IS NOT NULL) AND c NOT IN (1, 2) AND d BETWEEN 1 AND 5 LIMIT 3",
			roundTrip("select distinct top 3 [My Col], case when n>1 then 'it''s' else null end k from \"s\".`t` where (a=1 or b is not null) and c not in (1,2) and d between 1 and 5"));
		assertEquals("SELECT a FROM t1 UNION ALL SELECT b FROM t2 ORDER BY 1 LIMIT 10 OFFSET 5",
			roundTrip("SELECT a FROM t1 UNION ALL SELECT b FROM t2 ORDER BY 1 LIMIT 5, 10"));
		assertEquals("SELECT * FROM a JOIN b ON a.id = b.id, (SELECT k FROM c) x WHERE EXISTS (SELECT 1 FROM d WHERE d.k = x.k) AND a.k IN (SELECT k FROM e)",
			roundTrip("SELECT * FROM a INNER JOIN b ON a.id = b.id, (SELECT k FROM c) AS x WHERE EXISTS (SELECT 1 FROM d WHERE d.k = x.k) AND a.k IN (SELECT k FROM e)"));
		assertEquals("INSERT INTO Orders (Id, Name) VALUES (1, 'x'), (@p2, ?)", roundTrip("INSERT INTO Orders (Id, Name) VALUES (1, 'x'), (@p2, ?)"));
		assertEquals("UPSERT INTO Orders (Id) SELECT Id FROM Old", roundTrip("UPSERT INTO Orders (Id) SELECT Id FROM Old"));
		assertEquals("UPDATE Orders SET Total = Total * 2, Name = 'y' WHERE Id = @id", roundTrip("UPDATE Orders SET Total = Total * 2, Name = 'y' WHERE Id = @id"));
		assertEquals("DELETE FROM Orders WHERE Id <> 5", roundTrip("DELETE Orders WHERE Id != 5"));
		assertEquals("EXEC GetOAuthAccessToken @AuthMode = 'WEB', @Verifier = 'v'", roundTrip("EXECUTE GetOAuthAccessToken @AuthMode='WEB', @Verifier='v'"));
		assertEquals("CREATE TABLE IF NOT EXISTS t (id INT NOT NULL, name VARCHAR(20) DEFAULT 'n', PRIMARY KEY (id, name))",
			roundTrip("CREATE TABLE IF NOT EXISTS t (id INT NOT NULL, name VARCHAR(20) DEFAULT 'n', PRIMARY KEY (id, name))"));
		assertEquals("ALTER TABLE t ADD COLUMN c INT", roundTrip("ALTER TABLE t ADD COLUMN c INT"));
		assertEquals("DROP TABLE IF EXISTS t", roundTrip("DROP TABLE IF EXISTS t"));
		assertEquals("UPDATE Orders (Id, Name) SELECT Id, Name FROM [Orders#TEMP]", roundTrip("UPDATE Orders (Id, Name) SELECT Id, Name FROM [Orders#TEMP]"));
		assertEquals("DELETE FROM Orders WHERE EXISTS SELECT Id FROM [Orders#TEMP]", roundTrip("DELETE FROM Orders WHERE EXISTS SELECT Id FROM [Orders#TEMP]"));
		assertEquals("CACHE Orders_cache WITH TRUNCATE SELECT * FROM Orders", roundTrip("CACHE Orders_cache WITH truncate SELECT * FROM Orders"));
	}

	@Test
	void parametersAreCollectedInOrder() throws Exception {
		Statement2 st = Statement2.parse("SELECT * FROM t WHERE a = @a AND b = ? AND c = @a");
		assertEquals(3, st.getParameters().size());
		assertEquals("@a", st.getParameters().get(0).getName());
		assertEquals(1, st.getQuery().getNames().size());
	}

	@Test
	void syntaxErrorsGiveTheirPosition() {
		Exception e = assertThrows(ConfigException.class, () -> Statement2.parse("SELECT a FROM WHERE x = 1"));
		assertTrue(e.getMessage().contains("Expected a name but found 'WHERE'. Line 1, column 15"), e.getMessage());
		e = assertThrows(ConfigException.class, () -> Statement2.parse("SELECT a,\n b FROM t WHERE (a = 1"));
		assertTrue(e.getMessage().contains("Line 2, column 23"), e.getMessage());
		e = assertThrows(ConfigException.class, () -> Statement2.parse("SELECT 'open"));
		assertTrue(e.getMessage().contains("Unterminated"), e.getMessage());
	}

	@Test
	void dialectsWriteLimitsAndNames() throws Exception {
		TableSource q = Statement2.parse("SELECT [order], a || b FROM t ORDER BY 1 LIMIT 10 OFFSET 5").getQuery();
		assertEquals("SELECT `order`, CONCAT(a, b) FROM t ORDER BY 1 LIMIT 10 OFFSET 5", CryptoProviderFactory.forDialect("MySQL").toSql(q));
		assertEquals("SELECT \"order\", a || b FROM t ORDER BY 1 OFFSET 5 ROWS FETCH NEXT 10 ROWS ONLY", CryptoProviderFactory.forDialect("Oracle").toSql(q));
	}

	@Test
	void constantExpressionsEvaluate() throws Exception {
		Criteria c = (Criteria) Statement2.parse("SELECT (1 + 2) * 4 - 1, 'a' || 'b' FROM t WHERE 2 > 1 AND NOT 'x' LIKE 'y%'").getQuery();
		assertEquals("11", c.getColumns().get(0).evaluate().getString(null));
		assertEquals("ab", c.getColumns().get(1).evaluate().getString(null));
		assertTrue(c.getFilter().evaluate().asBoolean(false));
	}

	@Test
	void mysqlStatementsAreParsedAndClassified() throws Exception {
		Statement2[] st = Statement2.parseAll("SHOW FULL TABLES FROM db1 LIKE 'a%'; SET NAMES utf8 COLLATE c, @v = 12; "
			+ "SELECT @@session.sql_mode; CREATE USER 'bob'@'%' IDENTIFIED BY 'pw'; /*!40101 SET x=1 */; SELECT FROM", MysqlStatementParser.getInstance());
		assertEquals(6, st.length);
		ShowStatement show = (ShowStatement) st[0].getStatement();
		assertEquals(StatementType.SHOW_TABLES, ClassifiedStatement.of(st[0].getSql(), show).getType());
		assertEquals("db1", show.getDatabaseName());
		assertEquals("a%", show.getLikePattern());
		SetStatement set = (SetStatement) st[1].getStatement();
		assertEquals("utf8.c", set.getValue(0));
		assertEquals("@", set.getScope(1));
		assertEquals("12", set.getValue(1));
		FunctionCall2 var = (FunctionCall2) ((Criteria) st[2].getStatement()).getColumns().get(0);
		assertTrue(Strings.isSystemVariable(var));
		assertEquals("'sql_mode'", var.getArguments().get(0).toString());
		assertEquals("CREATE USER bob IDENTIFIED BY '*****'", MysqlStatementParser.getInstance().toSql(st[3].getStatement()));
		assertTrue(st[4].getStatement() instanceof CommentStatement);
		assertNotNull(st[5].getError());
	}
}
