package DordeNor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlRewriteTest {

	static String filter(StatementFilter chain, String sql) throws Exception {
		return chain.filter(Statement2.parse(sql)).getQuery().toString();
	}

	static String rewrite(QueryRewriter rewriter, String sql) throws Exception {
		Statement2 st = Statement2.parse(sql);
		rewriter.rewriteRequest(st);
		return st.getQuery().toString();
	}

	@Test
	void likeWithoutWildcardBecomesEquality() throws Exception {
		StatementFilter chain = new LikeToEqualRewriter(null);
		assertEquals("SELECT * FROM t WHERE a = 'x_y%'", filter(chain, "SELECT * FROM t WHERE a LIKE 'x\\_y\\%' ESCAPE '\\'"));
		assertEquals("SELECT * FROM t WHERE NOT (a = 'b')", filter(chain, "SELECT * FROM t WHERE a NOT LIKE 'b'"));
		assertEquals("SELECT * FROM t WHERE a LIKE 'a\\b%' ESCAPE '\\'", filter(chain, "SELECT * FROM t WHERE a LIKE 'a\\b%' ESCAPE '\\'"));
		assertEquals("SELECT * FROM t WHERE a LIKE 'x%'", filter(chain, "SELECT * FROM t WHERE a LIKE 'x%'"));
	}

	@Test
	void havingWithoutGroupByMovesToWhere() throws Exception {
		assertEquals("SELECT a AS x FROM t WHERE b = 2 AND a > 1",
			filter(new ExpressionRewriter(null), "SELECT a AS x FROM t WHERE b = 2 HAVING x > 1"));
	}

	@Test
	void constantOnTheLeftIsFlipped() throws Exception {
		assertEquals("SELECT * FROM t WHERE a > 5 AND b <= 2", rewrite(new ConditionFlipper(), "SELECT * FROM t WHERE 5 < a AND 2 >= b"));
	}

	@Test
	void negationRewritesIfAndMinOfNegate() throws Exception {
		assertEquals("SELECT CASE WHEN a > 1 THEN 'x' ELSE 'y' END AS [IF(a > 1, 'x', 'y')], NEGATE(MAX(b)) AS [MIN(NEGATE(b))] FROM t",
			rewrite(new NegationRewriter(), "SELECT IF(a > 1, 'x', 'y'), MIN(NEGATE(b)) FROM t"));
	}

	@Test
	void coalesceIsWrittenAsCase() throws Exception {
		Column c = ((Criteria) Statement2.parse("SELECT COALESCE(a, b, 0) FROM t").getQuery()).getColumns().get(0);
		CoalesceRewriter r = new CoalesceRewriter();
		assertTrue(r.isResolvable(c));
		assertEquals("CASE WHEN a IS NOT NULL THEN a WHEN b IS NOT NULL THEN b ELSE 0 END", r.resolveExpression(c).toString());
	}

	static String normalize(QueryVisitor step, String sql) throws Exception {
		SelectClause q = (SelectClause) Statement2.parse(sql).getQuery();
		step.rewrite(q, null);
		return q.toString();
	}

	@Test
	void implicitJoinsBecomeExplicit() throws Exception {
		java.util.List<Exception> errors = new java.util.ArrayList<Exception>();
		assertEquals("SELECT a.x, b.y FROM a JOIN b ON a.id = b.id WHERE a.z > 1",
			normalize(new JoinNormalizer(null, errors, JoinType.INNER), "SELECT a.x, b.y FROM a, b WHERE a.id = b.id AND a.z > 1"));
		assertEquals("SELECT * FROM a CROSS JOIN b", normalize(new JoinNormalizer(null, errors, JoinType.CROSS), "SELECT * FROM a, b"));
		assertEquals("SELECT * FROM a, b WHERE a.z > 1", normalize(new JoinNormalizer(null, errors, JoinType.INNER), "SELECT * FROM a, b WHERE a.z > 1"));
		assertEquals(1, errors.size());
	}

	@Test
	void selectListIsQualifiedFromSubqueries() throws Exception {
		java.util.List<Exception> errors = new java.util.ArrayList<Exception>();
		assertEquals("SELECT s.x, s.y FROM (SELECT x, y FROM t) s WHERE s.x > 1",
			normalize(new SelectRewriter(null, errors), "SELECT x, y FROM (SELECT x, y FROM t) s WHERE x > 1"));
		assertEquals("SELECT a.*, b.* FROM a JOIN b ON a.id = b.id", normalize(new SelectRewriter(null, errors), "SELECT * FROM a JOIN b ON a.id = b.id"));
		Exception e = assertThrows(ConfigException.class, () -> normalize(new SelectRewriter(null, errors), "SELECT c.x FROM a JOIN b ON a.id = b.id"));
		assertTrue(e.getMessage().contains("'c'"), e.getMessage());
	}
}
