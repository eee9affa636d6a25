package DordeNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class FunctionQueryTest {

	private final Request2 connection = new Request2(new Hashtable<String, String>());

	private Object evaluate(String column, Object row) throws Exception {
		Statement2 query = Statement2.parse("SELECT " + column + " FROM Orders");
		FunctionCall2 call = (FunctionCall2) query.getTableSource().getColumns().get(0);
		return FormulaEvaluator.create(connection, query.getTableSource(), call, null, null, null).evaluate(row);
	}

	@Test
	void sqlFunctionsEvaluateInAQuery() throws Exception {
		assertEquals("AB", evaluate("UPPER('ab')", null));
		assertEquals(13.0, evaluate("ROUND(12.5)", null));
		assertEquals(32, evaluate("DAYOFYEAR('2026-02-01')", null));
		assertEquals(3, evaluate("CHAR_LENGTH('abc')", null));
		Cookie row = new Cookie();
		row.put("name", "Widget");
		assertEquals("DGE", evaluate("UPPER(SUBSTRING(name, 3, 3))", row));
		assertEquals("long", evaluate("CASE WHEN CHAR_LENGTH(name) > 3 THEN 'long' ELSE 'short' END", row));
		assertEquals(12, evaluate("CAST('12.7' AS INT)", null));
		assertTrue(assertThrows(ConfigException.class, () -> evaluate("NOSUCH(1)", null)).getMessage().contains("Unknown function"));
		assertTrue(assertThrows(ConfigException.class, () -> evaluate("ROUND(1, 2, 3, 4)", null)).getMessage().contains("at most 3"));
	}

	private String select(String columns) throws Exception {
		return JdbcTest.rows(new SessionContext(connection, null).createStatement().executeQuery("SELECT " + columns)).get(0);
	}

	@Test
	void coalesceLengthAndTimestampAreRewrittenOnTheDefaultConnection() throws Exception {
		assertEquals("z|4|2024-01-02 00:00:00|2024-01-02 10:30:00",
				select("COALESCE(NULL, 'z'), LENGTH('abcd'), TIMESTAMP('2024-01-02'), TIMESTAMP('2024-01-02', '10:30:00')"));
	}

	@Test
	void jsonMinReadsTheValuesOfTheJsonArray() throws Exception {
		assertEquals("1|-2.5", select("JSON_MIN('[3,1,2]'), JSON_MIN('{\"a\":[5,-2.5,7]}', '/a')"));
	}

	@Test
	void aggregatesResolveAsAggregates() throws Exception {
		Statement2 query = Statement2.parse("SELECT COUNT_BIG(Id) FROM Orders");
		FunctionCall2 call = (FunctionCall2) query.getTableSource().getColumns().get(0);
		ExpressionFunction function = FunctionRegistry.resolveCall(connection.lookup(query.getTableSource()), null, "Orders",
				query.getTableSource(), call, "Disable");
		assertEquals(-5, function.getType());
		assertTrue(function.isAggregate());
		assertEquals(1L, function.invoke(new Object[] { "x" }));
	}

	@Test
	void relativeDateRangesBecomeDateConditions() throws Exception {
		Statement2 query = Statement2.parse("SELECT * FROM Orders WHERE CreatedTime = LAST_MONTH");
		new RelativeDateRewriter(connection).rewriteRequest(query);
		LocalDate month = LocalDate.now().withDayOfMonth(1);
		String where = ((Criteria) query.getSelect()).getWhere().toString();
		assertTrue(where.contains(">= '" + month.minusMonths(1) + "T00:00:00'") && where.contains("< '" + month + "T00:00:00'"), where);

		query = Statement2.parse("SELECT * FROM Orders WHERE CreatedTime = NEXT_N_YEARS(2)");
		new RelativeDateRewriter(connection).rewriteRequest(query);
		int year = LocalDate.now().getYear();
		where = ((Criteria) query.getSelect()).getWhere().toString();
		assertTrue(where.contains(">= '" + (year + 1) + "-01-01T00:00:00'") && where.contains("< '" + (year + 3) + "-01-01T00:00:00'"), where);

		query = Statement2.parse("SELECT * FROM Orders WHERE Id NOT IN (SELECT OrderId FROM Refunds WHERE CreatedTime = LAST_MONTH)");
		new RelativeDateRewriter(connection).rewriteRequest(query);
		where = ((Criteria) query.getSelect()).getWhere().toString();
		assertTrue(where.contains("NOT IN") && where.contains(">= '" + month.minusMonths(1) + "T00:00:00'"), where);
	}
}
