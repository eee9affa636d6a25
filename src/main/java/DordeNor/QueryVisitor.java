package DordeNor;

import java.util.List;

/**
 * A normalization step over a query and the queries nested in it. Errors that do not stop
 * the step are collected in the list the step was given.
 */
public abstract class QueryVisitor {
	protected QueryVisitor parent;
	protected List<Exception> errors;

	protected QueryVisitor(QueryVisitor parent, List<Exception> errors) {
		this.parent = parent;
		this.errors = errors;
	}

	/**
	 * Applies the step to a statement.
	 */
	public abstract void visit(TableSource query, Request context) throws Exception;

	/**
	 * Applies the step to a query.
	 */
	public void rewrite(SelectClause query, Request context) throws Exception {
		visit(query, context);
	}
}
