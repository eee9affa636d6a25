/*
 * Base visitor that rebuilds an expression tree bottom-up, returning the very same object when
 * nothing changes, so a rewrite is detected by reference identity. rewriteNode sends columns to
 * rewriteExpression and filters to rewriteCriteria. Function calls, binary column expressions and
 * filters recurse into their operands and allocate a new node only when an operand came back
 * different. The remaining column hooks return their input, leaving subclasses to override them.
 * The mode field records the context of the first node reached and is forced to FORMULA while
 * function arguments are visited.
 */
package DordeNor;

abstract class ExpressionRewriter2 {
	public enum Mode {
		NONE, COLUMNS, FORMULA, CRITERIA
	}

	/**
	 * Replaced only while it is NONE, so the first column or filter reached fixes it; subclasses
	 * read it to know where a node sits.
	 */
	protected Mode mode;
	private Expression result;
	protected Expression input;

	protected ExpressionRewriter2() {
		this.mode = Mode.NONE;
	}

	/**
	 * Keeps the root in input for overrides to consult. With the base hooks, true means the root
	 * was replaced, which happens whenever any descendant changed because each parent is rebuilt
	 * around a changed child.
	 */
	protected boolean applyRewrite(final Expression node) throws Exception {
		this.result = this.rewriteNode(this.input = node);
		return this.result != this.input;
	}

	protected Expression getResult() {
		return this.result;
	}

	/**
	 * Nodes that are neither columns nor filters are returned unchanged.
	 */
	protected Expression rewriteNode(final Expression expression) throws Exception {
		Expression node = expression;

		if (expression instanceof Column) {
			if (this.mode == Mode.NONE) {
				this.mode = Mode.COLUMNS;
			}

			node = rewriteExpression(((Column) expression));
		} else if (expression instanceof AbstractRowSource) {
			if (this.mode == Mode.NONE) {
				this.mode = Mode.CRITERIA;
			}

			node = rewriteCriteria(((AbstractRowSource) expression));
		}

		return node;
	}

	/**
	 * Column kinds other than the five tested here pass through untouched.
	 */
	protected Column rewriteExpression(final Column column)
			throws Exception {
		Column newColumn = column;

		if (column instanceof NamedColumn) {
			newColumn = rewriteLiteral(((NamedColumn) column));
		} else if (column instanceof FunctionCall2) {
			newColumn = rewriteFunction(((FunctionCall2) column));
		} else if (column instanceof ColumnExpression) {
			newColumn = rewriteBinaryOp(((ColumnExpression) column));
		} else if (column instanceof ValueColumn) {
			newColumn = rewriteAccessor(((ValueColumn) column));
		} else if (column instanceof CastExpr) {
			newColumn = rewriteReference(((CastExpr) column));
		}

		return newColumn;
	}

	protected Column rewriteLiteral(final NamedColumn column)
			throws Exception {
		return column;
	}

	/**
	 * Arguments are visited with mode FORMULA, and the previous mode is restored afterwards, so
	 * only nodes nested in the call see FORMULA. Example: for f(a, b) where only b is rewritten to
	 * b2, the result is a new call f(a, b2) with the same name and alias.
	 */
	protected Column rewriteFunction(final FunctionCall2 expr)
			throws Exception {
		final ArgumentList arguments = new ArgumentList();
		final Mode oldMode = this.mode;
		this.mode = Mode.FORMULA;
		boolean changed = false;

		for (final Expression argument : expr.getArguments()) {
			final Expression newArgument = this.rewriteNode(argument);
			changed |= newArgument != argument;
			arguments.add(newArgument);
		}

		this.mode = oldMode;
		if (!changed) {
			return expr;
		}
		return new FunctionCall2(expr.getName(), expr.getAlias(),
				arguments);
	}

	protected Column rewriteBinaryOp(final ColumnExpression column)
			throws Exception {
		final BinaryExpr columnData = column
				.getExpression();
		BinaryExpr newColumnData = columnData;

		final Expression origLeftOperand = columnData.getLeft();
		final Expression origRightOperand = columnData.getRight();
		final Expression leftOperand = this.rewriteNode(origLeftOperand);
		// Both operands are always visited, even when the left one already changed.
		final Expression rightOperand = this.rewriteNode(origRightOperand);

		if (leftOperand != origLeftOperand || rightOperand != origRightOperand) {
			newColumnData = new BinaryExpr(
					columnData.getOperator(), leftOperand, rightOperand);
		}

		// True only when a new BinaryExpr was built above; the rebuilt column keeps the original
		// alias.
		if (newColumnData != columnData) {
			return new ColumnExpression(column.getAlias(),
					newColumnData);
		}

		return column;
	}

	protected Column rewriteReference(final CastExpr dataRef)
			throws Exception {
		return dataRef;
	}

	protected Column rewriteAccessor(final ValueColumn column)
			throws Exception {
		return column;
	}

	/**
	 * Three filter kinds are handled. A rebuilt ColumnFilter keeps its operator, modifier and
	 * upper bound. Other filter types, and filters whose operands are unchanged, are returned as
	 * they came.
	 */
	protected AbstractRowSource rewriteCriteria(
			final AbstractRowSource criteria) throws Exception {
		if (criteria instanceof BinaryFilter) {
			final BinaryFilter crit = (BinaryFilter) criteria;
			final Expression left = crit.getLeft();
			final Expression newLeft = this.rewriteNode(left);
			final Expression right = crit.getRight();
			final Expression newRight = this.rewriteNode(right);

			if (newLeft != left || newRight != right) {
				return new BinaryFilter(newLeft,
						crit.getOperator(), newRight);
			}
		} else if (criteria instanceof ColumnFilter) {
			final ColumnFilter crit2 = (ColumnFilter) criteria;
			final Expression left = crit2.getLeft();
			final Expression newLeft = this.rewriteNode(left);
			final Expression right = crit2.getRight();
			final Expression newRight = this.rewriteNode(right);

			if (newLeft != left || newRight != right) {
				return new ColumnFilter(newLeft,
						crit2.getOperator(), crit2.getModifier(), newRight, crit2.getUpper());
			}
		} else if (criteria instanceof WrapperFilter) {
			final WrapperFilter crit3 = (WrapperFilter) criteria;
			final Expression origExpr = crit3.getExpression();
			final Expression expr = this.rewriteNode(origExpr);

			if (expr != origExpr) {
				return new WrapperFilter(expr);
			}
		}

		return criteria;
	}
}
