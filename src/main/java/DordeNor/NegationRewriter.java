package DordeNor;

class NegationRewriter extends BaseRewriter
{
	private static boolean hasParam(Condition condition)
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
		else if (condition instanceof FunctionCall)
		{
			FunctionCall func = (FunctionCall)condition;
			for (Condition cond : func.getArguments())
			{
				if (cond == null)
					continue;

				found = hasParam(cond);

				if (found)
					break;
			}
		}
		else if (condition instanceof Condition2)
		{
			found = hasParam((Condition2)condition);
		}

		return found;
	}
	
	private static boolean hasParam(Condition2 condition2)
	{
		boolean found = false;

		if (condition2 instanceof BetweenCondition2)
		{
			BetweenCondition2 cond = (BetweenCondition2)condition2;

			Condition left = cond.getLeft();
			Condition right = cond.getRight();

			if (hasParam(left) || hasParam(right))
			{
				found = true;
			}
		}
		else if (condition2 instanceof BetweenCondition)
		{
			BetweenCondition between = (BetweenCondition)condition2;

			if (between.getLeft() instanceof Condition2)
			{
				found = hasParam((Condition2)between.getLeft());
			}
			if (!found && between.getRight() instanceof Condition2)
			{
				found = hasParam((Condition2)between.getRight());
			}
		}

		return found;
	}

	private static Condition2 cloneCondition(Condition2 condition2)
		throws Exception
	{
		Condition2 dstCondition2 = condition2;

		if (condition2 instanceof BetweenCondition2)
		{
			BetweenCondition2 between = (BetweenCondition2)condition2;

			Condition dstLeft = null;
			Condition dstRight = null;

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

			dstCondition2 = new BetweenCondition2(dstLeft, 
									between.getNegated(), 
									between.getOperator(), 
									dstRight, 
									between.getExtra());
		}
		else if (condition2 instanceof BetweenCondition)
		{
			BetweenCondition between = (BetweenCondition)condition2;

			Condition dstLeft = null;
			Condition dstRight = null;

			dstLeft = between.getLeft();
			if (dstLeft instanceof Condition2 && hasParam((Condition2)dstLeft))
			{
				dstLeft = cloneCondition((Condition2)dstLeft);
			}
			dstRight = between.getRight();
			if (dstRight instanceof Condition2 && hasParam((Condition2)dstRight))
			{
				dstRight = cloneCondition((Condition2)dstRight);
			}

			dstCondition2 = new BetweenCondition(dstLeft, 
										between.getOperator(), 
										dstRight);
		}

		return dstCondition2;
	}

	@Override
	protected Condition2 rewriteCondition(Condition2 condition)
		throws Exception
	{
		Condition2 temp = condition;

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
	protected PlainSelect rewritePlainSelect(PlainSelect originalPlainSelect)
		throws Exception
	{
		boolean changed = false;

		PlainSelect result = originalPlainSelect;

		SelectQuery simple = originalPlainSelect.getSelectQuery();
		PlainSelect outer = originalPlainSelect.getOuterSelect();
		JoinTerm join = originalPlainSelect.getJoinTerm();

		if (simple != null)
		{
			NegationRewriter rewriter = new NegationRewriter();
			QueryRequest request = new QueryRequest(simple);
			changed = rewriter.rewriteRequest(request);
		}

		if (outer != null)
		{
			PlainSelect temp = rewritePlainSelect(outer);
			if (temp != outer)
			{
				outer = temp;
				changed = true;
			}
		}

		if (join != null)
		{
			PlainSelect leftPlainSelect = rewritePlainSelect(join.getTable());
			Condition2 condition = rewriteCondition(join.getCondition());
			if (leftPlainSelect != join.getTable() ||
			  condition != join.getCondition())
			{
				join = new JoinTerm(join.getJoinType(), leftPlainSelect, condition, join.getJoinOrder(), join.getAlias());
				changed = true;
			}
		}

		if (changed)
		{
			result = new PlainSelect(originalPlainSelect.getSelectList(), 
								originalPlainSelect.getIntoClause(), 
								originalPlainSelect.getFromClause(), 
								originalPlainSelect.getWhereClause(), 
								join, 
								outer,
								simple,
								originalPlainSelect.getGroupBy(), 
								originalPlainSelect.getOrderBy());
		}
		
		return result;
	}

	@Override
	protected Expression rewriteExpression(Expression expression)
		throws Exception
	{
		Expression temp = expression;
		if (hasParam(expression))
		{
			ExpressionCloner cloner = new ExpressionCloner();
			cloner.visit(temp);
			temp = (Expression)cloner.getResult();
		}
		else if (expression instanceof FunctionCall && StringUtil.namesMatch("IF", expression.getName()))
		{
			FunctionCall func = (FunctionCall)expression;
			ArgumentList argList = new ArgumentList();
			argList.add(null);
			for (Condition cond : func.getArguments())
			{
				argList.add(cond);
			}
			temp = new FunctionCall("CASE", func.getDataType(), argList);
		}
		else if (FunctionPredicates.isMinOrMax(expression))
		{
			FunctionCall func = (FunctionCall)expression;
			if ((1 == func.getArguments().size()) &&
			   (func.getArguments().get(0) instanceof FunctionCall))
			{
				FunctionCall child = (FunctionCall)func.getArguments().get(0);
				if (StringUtil.namesMatch("NEGATE", child.getName()))
				{
					Condition column = (Condition)child.getArguments().get(0);

					// swap MIN and MAX func names.
					if (StringUtil.namesMatch("MIN", func.getName()))
					{
						func = new FunctionCall("MAX", func.getDataType(), func.getArguments());
						func.getArguments().set(0, column);
					}
					else if (StringUtil.namesMatch("MAX", func.getName()))
					{
						func = new FunctionCall("MIN", func.getDataType(), func.getArguments());
						func.getArguments().set(0, column);
					}
					else
					{
						func.getArguments().set(0, column);
					}

					child.getArguments().set(0, func);
					temp = new FunctionCall("NEGATE", func.getDataType(), child.getArguments());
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
	protected Condition rewriteExpr(Condition condition)
		throws Exception
	{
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
