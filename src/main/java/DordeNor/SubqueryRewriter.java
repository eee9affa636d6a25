package DordeNor;

/**
 * Replaces a derived table that only renames a table, FROM (SELECT * FROM t) AS x, by the table under that
 * alias, FROM t AS x, so that the data source reads the table itself.
 */
class SubqueryRewriter extends QueryRewriter {

	/**
	 * A rewriter for a statement of a handler chain (whose shared values the rewrite does not need).
	 */
	SubqueryRewriter(Statement2 statement, Cache cache) {
	}

	@Override
	protected SqlSource rewritePlainSelect(SqlSource source) throws Exception {
		SqlSource s = super.rewritePlainSelect(source);
		if (s == null || !s.isSubQuery() || !(s.getSubQuery() instanceof Criteria)) {
			return s;
		}
		Criteria inner = (Criteria) s.getSubQuery();
		SqlSource table = inner.getTable();
		if (table == null || inner.getJoins().size() > 1 || table.getJoin() != null || table.isSubQuery() || table.isNested()
				|| table.getTableFunction() != null || inner.getColumns().size() != 1
				|| !(inner.getColumns().get(0) instanceof WildcardColumn) || inner.getWhere() != null
				|| (inner.getGroupBy() != null && inner.getGroupBy().size() > 0) || inner.getHaving() != null
				|| inner.getDistinctOption() == Criteria.DISTINCT || inner.getTop() > 0 || inner.getLimit() != null
				|| inner.getOffset() != null) {
			return s;
		}
		return new SqlSource(table.getCatalog(), table.getSchema(), table.getName(), s.getAlias(), s.getJoin(), null, null, null,
				table.getOptions());
	}
}
