package DordeNor;

import java.util.List;

/**
 * Applies a step to the queries nested in a statement: subqueries of FROM, of the select list
 * and of conditions.
 */
public class ChildVisitor implements Visitor {
	private final QueryVisitor step;
	private final List<Exception> errors;
	private final Request context;

	public ChildVisitor(QueryVisitor step, List<Exception> errors, Request context) {
		this.step = step;
		this.errors = errors;
		this.context = context;
	}

	@Override
	public void setContext(TableSource query) {
	}

	@Override
	public void visitTableName(SqlSource table) throws Exception {
		if (table != null && table.isSubQuery()) {
			step.visit(table.getSubQuery(), context);
		}
	}

	@Override
	public void visitColumn(Column column) throws Exception {
		if (column.getInnerExpression() instanceof ColumnExpr) {
			step.visit(((ColumnExpr) column.getInnerExpression()).getQuery(), context);
		}
	}

	@Override
	public void visitSort(AbstractRowSource condition) throws Exception {
		if (condition instanceof ExistsCondition) {
			step.visit(((ExistsCondition) condition).getSubquery(), context);
		} else if (condition instanceof LikeCondition) {
			step.visit(((LikeCondition) condition).getSubquery(), context);
		}
	}

	public List<Exception> getErrors() {
		return errors;
	}
}
