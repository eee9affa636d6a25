/*
 * Rewrites a parsed query by walking its select sources, conditions and expressions. A condition
 * or expression that contains a column reference or binary expression (found by hasParam) is
 * deep-copied with ExpressionCloner instead of going through the base QueryRewriter rewrite. Other
 * expressions are rewritten locally or passed on to the base class. IF calls become CASE calls,
 * and MIN or MAX over NEGATE becomes NEGATE over the opposite aggregate. A select source is
 * rebuilt only when one of its parts reports a change.
 */
package DordeNor;

class NegationRewriter extends QueryRewriter
{
	/**
	 * True for a ColumnExpression or BinaryExpr, for a FunctionCall2 with any such argument at any
	 * depth, or for a row source that passes the overload below. A null or any other kind of
	 * expression gives false.
	 */
	private static boolean hasParam(Expression condition)
	{
		boolean found = false;

		if (condition instanceof ColumnExpression)
		{
			found = true;
		}
		else if (condition instanceof BinaryExpr)
		{
			found = true;
		}
		else if (condition instanceof FunctionCall2)
		{
			FunctionCall2 func = (FunctionCall2)condition;
			for (Expression cond : func.getArguments())
			{
				if (cond == null)
					continue;

				// found is overwritten on each argument, so the break on the first true is what
				// keeps a later false from hiding an earlier match.
				found = hasParam(cond);

				if (found)
					break;
			}
		}
		else if (condition instanceof AbstractRowSource)
		{
			found = hasParam((AbstractRowSource)condition);
		}

		return found;
	}
	
	/**
	 * Only ColumnFilter and BinaryFilter can report true. A BinaryFilter looks only at sides that
	 * are themselves row sources, so a plain expression on either side is never checked.
	 */
	private static boolean hasParam(AbstractRowSource condition2)
	{
		boolean found = false;

		if (condition2 instanceof ColumnFilter)
		{
			ColumnFilter cond = (ColumnFilter)condition2;

			Expression left = cond.getLeft();
			Expression right = cond.getRight();

			if (hasParam(left) || hasParam(right))
			{
				found = true;
			}
		}
		else if (condition2 instanceof BinaryFilter)
		{
			BinaryFilter between = (BinaryFilter)condition2;

			if (between.getLeft() instanceof AbstractRowSource)
			{
				found = hasParam((AbstractRowSource)between.getLeft());
			}
			if (!found && between.getRight() instanceof AbstractRowSource)
			{
				found = hasParam((AbstractRowSource)between.getRight());
			}
		}

		return found;
	}

	/**
	 * Returns a new filter in which only the sides that contain a parameter are copied; the other
	 * sides stay shared with the input. Other row-source kinds are returned unchanged.
	 */
	private static AbstractRowSource cloneCondition(AbstractRowSource condition2)
		throws Exception
	{
		AbstractRowSource dstCondition2 = condition2;

		if (condition2 instanceof ColumnFilter)
		{
			ColumnFilter between = (ColumnFilter)condition2;

			Expression dstLeft = null;
			Expression dstRight = null;

			dstLeft = between.getLeft();
			if (hasParam(dstLeft))
			{
				ExpressionCloner cloner = new ExpressionCloner();
				cloner.visit(dstLeft);
				dstLeft = cloner.getResult();
			}
			dstRight = between.getRight();
			if (hasParam(dstRight))
			{
				ExpressionCloner cloner = new ExpressionCloner();
				cloner.visit(dstRight);
				dstRight = cloner.getResult();
			}

			// Operator, negation and extra are kept, so the copy matches the original apart from
			// the fresh side objects.
			dstCondition2 = new ColumnFilter(dstLeft, 
									between.getOperator(), 
									between.getNegated(), 
									dstRight, 
									between.getExtra());
		}
		else if (condition2 instanceof BinaryFilter)
		{
			BinaryFilter between = (BinaryFilter)condition2;

			Expression dstLeft = null;
			Expression dstRight = null;

			dstLeft = between.getLeft();
			if (dstLeft instanceof AbstractRowSource && hasParam((AbstractRowSource)dstLeft))
			{
				// Recursion here copies nested filters to any depth.
				dstLeft = cloneCondition((AbstractRowSource)dstLeft);
			}
			dstRight = between.getRight();
			if (dstRight instanceof AbstractRowSource && hasParam((AbstractRowSource)dstRight))
			{
				dstRight = cloneCondition((AbstractRowSource)dstRight);
			}

			dstCondition2 = new BinaryFilter(dstLeft, 
										between.getOperator(), 
										dstRight);
		}

		return dstCondition2;
	}

	@Override
	protected AbstractRowSource rewriteCondition(AbstractRowSource condition)
		throws Exception
	{
		AbstractRowSource temp = condition;

		// The static type picks the row-source overload of hasParam. When it is true, the base
		// rewrite is skipped entirely.
		if (hasParam(condition))
		{
			temp = cloneCondition(condition);
		}
		else
		{
			temp = super.rewriteCondition(condition);
		}

		return temp;
	}

	@Override
	protected SqlSource rewritePlainSelect(SqlSource originalPlainSelect)
		throws Exception
	{
		boolean changed = false;

		SqlSource result = originalPlainSelect;

		SelectClause simple = originalPlainSelect.getSubQuery();
		SqlSource outer = originalPlainSelect.getNested();
		JoinTerm join = originalPlainSelect.getJoin();

		if (simple != null)
		{
			// The subquery is rewritten by a separate rewriter wrapped in its own Statement2.
			// changed takes that rewrite's result, and it is the first assignment here.
			NegationRewriter rewriter = new NegationRewriter();
			Statement2 request = new Statement2(simple);
			changed = rewriter.rewriteRequest(request);
		}

		if (outer != null)
		{
			SqlSource temp = rewritePlainSelect(outer);
			// A reference comparison shows whether the nested source was replaced.
			if (temp != outer)
			{
				outer = temp;
				changed = true;
			}
		}

		if (join != null)
		{
			SqlSource leftPlainSelect = rewritePlainSelect(join.getTable());
			AbstractRowSource condition = rewriteCondition(join.getCondition());
			if (leftPlainSelect != join.getTable() ||
			  condition != join.getCondition())
			{
				// The join is rebuilt only when its table or condition came back as a different
				// object, and it keeps the join type, using list and hint.
				join = new JoinTerm(join.getJoinType(), leftPlainSelect, condition, join.getUsing(), join.getHint());
				changed = true;
			}
		}

		// With no change, the original object is returned, so callers can detect changes by
		// identity.
		if (changed)
		{
			result = new SqlSource(originalPlainSelect.getCatalog(), 
								originalPlainSelect.getSchema(), 
								originalPlainSelect.getIntoClause(), 
								originalPlainSelect.getGroupClause(), 
								join, 
								outer,
								simple,
								originalPlainSelect.getTableFunction(), 
								originalPlainSelect.getOptions());
		}
		
		return result;
	}

	@Override
	protected Column rewriteExpression(Column expression)
		throws Exception
	{
		Column temp = expression;
		if (hasParam(expression))
		{
			ExpressionCloner cloner = new ExpressionCloner();
			cloner.visit(temp);
			temp = (Column)cloner.getResult();
		}
		else if (expression instanceof FunctionCall2 && StringUtil.namesMatch("IF", expression.getName()))
		{
			FunctionCall2 func = (FunctionCall2)expression;
			ArgumentList argList = new ArgumentList();
			// The null goes first, then IF's arguments in order. For example, IF(c, a, b) becomes
			// CASE(null, c, a, b).
			argList.add(null);
			for (Expression cond : func.getArguments())
			{
				argList.add(cond);
			}
			temp = new FunctionCall2("CASE", func.getAlias(), argList);
		}
		else if (FunctionPredicates.isMinOrMax(expression))
		{
			FunctionCall2 func = (FunctionCall2)expression;
			// This applies only when there is exactly one argument and that argument is a function
			// call named NEGATE.
			if ((1 == func.getArguments().size()) &&
			   (func.getArguments().get(0) instanceof FunctionCall2))
			{
				FunctionCall2 child = (FunctionCall2)func.getArguments().get(0);
				if (StringUtil.namesMatch("NEGATE", child.getName()))
				{
					// The new aggregate is built over NEGATE's first argument. For example,
					// MAX(NEGATE(x)) becomes NEGATE(MIN(x)).
					Expression column = child.getArguments().get(0);
					ArgumentList funcArgs = new ArgumentList();
					funcArgs.add(column);

					// swap MIN and MAX func names.
					if (StringUtil.namesMatch("MIN", func.getName()))
					{
						func = new FunctionCall2("MAX", func.getAlias(), funcArgs);
					}
					else if (StringUtil.namesMatch("MAX", func.getName()))
					{
						func = new FunctionCall2("MIN", func.getAlias(), funcArgs);
					}
					else
					{
						func = new FunctionCall2(func.getName(), func.getAlias(), funcArgs);
					}

					ArgumentList negArgs = new ArgumentList();
					boolean first = true;
					for (Expression cond : child.getArguments())
					{
						// NEGATE's own argument list is copied with its first entry replaced by
						// the new aggregate, so any later arguments are kept. For example,
						// NEGATE(x, y) under MIN gives NEGATE(MAX(x), y).
						negArgs.add(first ? func : cond);
						first = false;
					}
					temp = new FunctionCall2("NEGATE", func.getAlias(), negArgs);
				}
				else
				{
					temp = super.rewriteExpression(expression);
				}
			}
		}

		return temp;
	}

	@Override
	protected Expression rewriteExpr(Expression condition)
		throws Exception
	{
		// This follows the same clone-or-delegate rule as rewriteCondition, but for bare
		// expressions.
		if (hasParam(condition))
		{
			ExpressionCloner cloner = new ExpressionCloner();
			cloner.visit(condition);
			condition = cloner.getResult();
		}
		else
		{
			condition = super.rewriteExpr(condition);
		}

		return condition;
	}
}
