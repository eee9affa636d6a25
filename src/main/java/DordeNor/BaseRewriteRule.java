package DordeNor;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A rule of the planning of a SELECT: it rewrites the query before the plan to run it is made. A rule made for
 * a query may resolve its table and rewrite its aggregates; a rule made for the plan of a query (a
 * {@link ClauseTracker}) may rewrite it by the parts its data source cannot evaluate.
 */
abstract class BaseRewriteRule {

	private static final AtomicInteger ALIASES = new AtomicInteger();

	protected final SelectClause query;
	protected final FunctionLookup functions;
	protected final ClauseTracker tracker;

	protected BaseRewriteRule(SelectClause query, FunctionLookup functions) {
		this.query = query;
		this.functions = functions;
		this.tracker = null;
	}

	protected BaseRewriteRule(ClauseTracker tracker) {
		this.query = tracker.getOwner() instanceof SelectClause ? (SelectClause) tracker.getOwner() : null;
		this.functions = tracker.getConnection() == null ? null : tracker.getConnection().lookup(tracker.getOwner());
		this.tracker = tracker;
	}

	/**
	 * The query a query stands for once its table is resolved: the query itself unless the rule resolves it.
	 */
	protected SelectClause resolveTable(SelectClause query) throws Exception {
		return query;
	}

	/**
	 * The query with its aggregates rewritten, or null when the rule leaves them.
	 */
	protected SelectClause rewriteMinMax(SelectClause query) throws Exception {
		return null;
	}

	/**
	 * The query of the plan rewritten, or null when the rule leaves it.
	 */
	protected SelectClause rewrite(ClauseTracker tracker) throws Exception {
		return null;
	}

	/**
	 * The query of the plan with its joins rewritten, or null when the rule leaves them.
	 */
	protected SelectClause rewriteJoin(ClauseTracker tracker) throws Exception {
		return null;
	}

	/**
	 * The plan for a query on the connection of a statement factory, with the query as the rule rewrites it.
	 */
	protected QueryPlan buildPlan(StatementFactory2 factory, SelectClause query) throws Exception {
		SelectClause result = resolveTable(query);
		SelectClause rewritten = rewriteMinMax(result);
		if (rewritten != null) {
			result = rewritten;
		}
		if (tracker != null) {
			rewritten = rewrite(tracker);
			if (rewritten != null) {
				result = rewritten;
			}
			rewritten = rewriteJoin(tracker);
			if (rewritten != null) {
				result = rewritten;
			}
		}
		QueryPlan plan = new QueryPlan();
		plan.setConnection((DataAccessConnection) factory.getMetadata());
		plan.setStatement(new Statement2(result));
		return plan;
	}

	/**
	 * The function a column calls, or null when the column is no call of a function the rule knows.
	 */
	protected ExpressionFunction resolveFunction(Expression column) {
		if (!(column instanceof FunctionCall2) || functions == null) {
			return null;
		}
		try {
			return functions.resolveFunctionCall((FunctionCall2) column);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Whether the data source evaluates the function itself (it is one of the server's functions).
	 */
	protected boolean isEvaluatedBySource(ExpressionFunction function) {
		try {
			return functions != null && functions.resolveFunction(function.getName(), 2) != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A copy of an expression whose columns found in the mapping are replaced by the columns they map to.
	 */
	protected Expression replaceColumns(Expression expression, final Hashtable<Column, Column> mapping) {
		QueryRewriter replacer = new QueryRewriter() {
			@Override
			protected Column rewriteExpression(Column column) throws Exception {
				Column to = mapping.get(column);
				return to != null ? to : super.rewriteExpression(column);
			}
		};
		try {
			return replacer.rewriteExpr((Expression) expression.clone());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Whether two expressions are written the same.
	 */
	protected static boolean isSameExpression(Expression a, Expression b) {
		return a == b || (a != null && b != null && a.toString().equalsIgnoreCase(b.toString()));
	}

	/**
	 * Adds to into the operands of the comparisons of a condition that are columns (or function calls): those
	 * among the parts given, or all of them.
	 */
	protected void extractReferencedColumns(AbstractRowSource condition, List parts, CloneableList into, boolean all) {
		if (condition instanceof BinaryFilter) {
			Expression left = ((BinaryFilter) condition).getLeft();
			Expression right = ((BinaryFilter) condition).getRight();
			if (left instanceof AbstractRowSource) {
				extractReferencedColumns((AbstractRowSource) left, parts, into, all);
			}
			if (right instanceof AbstractRowSource) {
				extractReferencedColumns((AbstractRowSource) right, parts, into, all);
			}
		} else if (condition instanceof WrapperFilter && ((WrapperFilter) condition).getInner() instanceof AbstractRowSource) {
			extractReferencedColumns((AbstractRowSource) ((WrapperFilter) condition).getInner(), parts, into, all);
		} else if (condition instanceof ColumnFilter) {
			ColumnFilter f = (ColumnFilter) condition;
			for (Expression operand : new Expression[] { f.getLeft(), f.getLower(), f.getUpper() }) {
				if (operand instanceof Column && (all || (parts != null && parts.contains(operand)))) {
					into.add(operand);
				}
			}
		}
	}

	/**
	 * A copy of a column under an alias.
	 */
	protected Column createAliasedColumn(Column column, String alias) {
		Column c = (Column) column.clone();
		c.setAlias(alias);
		return c;
	}

	/**
	 * A name made of the name given and a number no other name made so has.
	 */
	protected String uniqueAlias(String name) {
		return name + "_" + ALIASES.incrementAndGet();
	}
}
