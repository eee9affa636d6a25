package DordeNor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds what a query depends on: its sources and the tables it reads.
 */
public final class DependencyFinder {
	private static final Set<String> AGGREGATES = new HashSet<String>(Arrays.asList(
		"COUNT", "COUNT_BIG", "SUM", "AVG", "MIN", "MAX", "STDEV", "STDEVP", "VAR", "VARP", "GROUP_CONCAT"));

	private DependencyFinder() {
	}

	public static boolean isAggregate(String functionName) {
		return functionName != null && AGGREGATES.contains(functionName.toUpperCase());
	}

	/**
	 * The sources of the FROM clause of a query, each join's source as one item.
	 */
	public static CloneableList<SqlSource> findSources(TableSource query, DependencyContext flags) {
		CloneableList<SqlSource> list = new CloneableList<SqlSource>();
		CloneableList<SqlSource> from = query instanceof Criteria ? ((Criteria) query).getJoins() : null;
		if (from == null) {
			if (query.getTable() != null) {
				addSources(list, query.getTable(), flags);
			}
			return list;
		}
		for (SqlSource s : from) {
			addSources(list, s, flags);
		}
		return list;
	}

	private static void addSources(CloneableList<SqlSource> list, SqlSource source, DependencyContext flags) {
		for (SqlSource s = source; s != null; s = s.getJoin() == null ? null : s.getJoin().getSource()) {
			if (s.isNested() && flags != null && flags.isResolveNested() && !s.hasAlias()) {
				addSources(list, s.getNested(), flags);
			} else {
				list.add(s.getJoin() == null ? s : s.withJoin(null));
			}
		}
	}

	/**
	 * The tables a statement reads, in its sources and in its nested queries.
	 */
	public static CloneableList<SqlSource> findTables(TableSource statement) throws Exception {
		final CloneableList<SqlSource> tables = new CloneableList<SqlSource>();
		statement.accept(new Visitor() {
			@Override
			public void setContext(TableSource context) {
			}

			@Override
			public void visitTableName(SqlSource table) throws Exception {
				if (table == null) {
					return;
				}
				if (table.isSubQuery()) {
					table.getSubQuery().accept(this);
				} else if (!table.isNested() && table.getName() != null) {
					tables.add(table.withJoin(null));
				}
			}

			@Override
			public void visitColumn(Column column) throws Exception {
				if (column.getInnerExpression() instanceof ColumnExpr) {
					((ColumnExpr) column.getInnerExpression()).getQuery().accept(this);
				}
			}

			@Override
			public void visitSort(AbstractRowSource condition) throws Exception {
				if (condition instanceof ExistsCondition) {
					((ExistsCondition) condition).getSubquery().accept(this);
				} else if (condition instanceof LikeCondition) {
					((LikeCondition) condition).getSubquery().accept(this);
				}
			}
		});
		return tables;
	}

	/**
	 * Whether a name must be quoted in SQL: it is empty, starts with a digit or holds a character other than a
	 * letter, a digit or _.
	 */
	public static boolean needsEscaping(String name) {
		if (name == null || name.length() == 0 || Character.isDigit(name.charAt(0))) {
			return true;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_') {
				return true;
			}
		}
		return false;
	}

	/**
	 * The name under which a statement reads the memory table that holds the rows of a bulk change of a table:
	 * the table's name marked as a memory table.
	 */
	public static SqlSource toMemoryTable(SqlSource table) {
		return new SqlSource(table.getCatalog(), table.getSchema(), table.getName() + "#TEMP");
	}
}
