package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * The plan of a query as the rewrite rules of the in-memory evaluation see it: for each clause of the query, the
 * parts the data source reported it cannot evaluate (see {@link ExecutionPlan#apply}).
 */
class ClauseTracker extends ExecutionPlan {

	/**
	 * How a part of a query stands to another part.
	 */
	enum Nesting {
		None,
		Nested
	}

	private final TableSource owner;

	ClauseTracker(TableSource query, Connection3 connection, ExecOptions options) {
		super(query, connection, options);
		this.owner = query;
	}

	/**
	 * The query the plan is for.
	 */
	public TableSource getOwner() {
		return owner;
	}

	/**
	 * The parts of a clause of the query (JOIN, CRITERIA, GROUPBY, HAVING, ORDERBY or COLUMNS) the data source
	 * cannot evaluate.
	 */
	public List<Object> findComponents(ClauseType clause) {
		List<Object> containers = new ArrayList<Object>();
		Criteria q = owner instanceof Criteria ? (Criteria) owner : null;
		if (clause == ClauseType.JOIN && q != null) {
			for (SqlSource s : q.getJoins()) {
				for (SqlSource t = s; t != null; t = t.getJoin() == null ? null : t.getJoin().getSource()) {
					containers.add(t);
					if (t.getJoin() != null) {
						containers.add(t.getJoin());
						containers.add(t.getJoin().getCondition());
					}
				}
			}
		} else if (clause == ClauseType.CRITERIA) {
			containers.add(owner.getFilter());
		} else if (clause == ClauseType.HAVING && q != null) {
			containers.add(q.getHaving());
		} else if (clause == ClauseType.GROUPBY && q != null) {
			containers.addAll(q.getGroupBy());
		} else if (clause == ClauseType.ORDERBY && owner instanceof SelectClause) {
			for (FromEntry e : ((SelectClause) owner).getOrderBy()) {
				containers.add(e.getExpression());
			}
		} else if (clause == ClauseType.COLUMNS) {
			containers.addAll(owner.getColumns());
		}
		List<Object> found = new ArrayList<Object>();
		for (Object part : getUnsupported()) {
			for (Object container : containers) {
				if (container != null && findNesting(container, part) == Nesting.Nested) {
					found.add(part);
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Nested when part is the container itself or one of the columns, tables or conditions in it.
	 */
	public static Nesting findNesting(Object container, final Object part) {
		if (container == part) {
			return Nesting.Nested;
		}
		if (!(container instanceof Expression) || part == null) {
			return Nesting.None;
		}
		final boolean[] found = { false };
		try {
			((Expression) container).accept(new Visitor() {
				@Override
				public void setContext(TableSource context) {
				}

				@Override
				public void visitTableName(SqlSource table) {
					found[0] |= table == part;
				}

				@Override
				public void visitColumn(Column column) {
					found[0] |= column == part;
				}

				@Override
				public void visitSort(AbstractRowSource condition) {
					found[0] |= condition == part;
				}
			});
		} catch (Exception e) {
			return Nesting.None;
		}
		return found[0] ? Nesting.Nested : Nesting.None;
	}
}
