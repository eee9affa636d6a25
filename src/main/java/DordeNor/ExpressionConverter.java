/*
 * Turns a parsed SQL expression tree into a FilterNode tree by recursion: wrappers and arrays
 * become literals, binary expressions and column filters become BinaryNode, named columns become
 * ColumnNode, and column expressions are unwrapped. Function calls become FunctionNode with every
 * argument converted, except CASE, which becomes a CaseNode. Any other expression type throws.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.List;

public class ExpressionConverter
{
	public static FilterNode convert(Expression initialExpr) throws Exception
	{
		if (initialExpr instanceof ExpressionWrapper)
		{
			return new LiteralNode(initialExpr.getExpression());
		}
		else if (initialExpr instanceof BinaryExpr)
		{
			BinaryExpr binary = (BinaryExpr)initialExpr;
			FilterNode left = convert(binary.getLeft());
			Operator op = binary.getOperator();
			FilterNode right = convert(binary.getRight());
			BinaryNode expr = new BinaryNode(left, op, right);
			return expr;
		}
		else if (initialExpr instanceof ColumnFilter)
		{
			ColumnFilter filter = (ColumnFilter)initialExpr;
			FilterNode left = convert(filter.getLeft());
			Operator op = filter.getOperator();
			FilterNode right = convert(filter.getRight());
			return new BinaryNode(left, op, right);
		}
		else if (initialExpr instanceof FunctionCall2)
		{
			return convertFunction((FunctionCall2)initialExpr);
		}
		else if (initialExpr instanceof NamedColumn)
		{
			NamedColumn col = (NamedColumn)initialExpr;
			// The alias, when present, is used in place of the column name.
			return new ColumnNode(col.hasAlias() ? col.getAlias() : col.getName());
		}
		else if (initialExpr instanceof ExprArray)
		{
			return new LiteralNode(((ExprArray)initialExpr).getItems());
		}
		else if (initialExpr instanceof ColumnExpression)
		{
			return convert(((ColumnExpression)initialExpr).getExpression());
		}
		else
		{
			throw new Exception("Unsupported expression.");
		}
	}

	private static FilterNode convertCase(FunctionCall2 initialExpr) throws Exception
	{
		CloneableList args = initialExpr.getArguments();
		FilterNode baseExpr = null;
		List<CaseClause> clauses = null;
		CaseClause elseClause = null;

		int index = 0;

		// CASE arguments are the base expression (null for a searched CASE), then WHEN/THEN pairs,
		// then an optional ELSE; for [null, a, b, c, d, e] the base stays null, pairs (a, b) and
		// (c, d) are added and e becomes the ELSE.
		if (args.size() == 0)
			throw new Exception("Invalid CASE clause.");
		clauses = new ArrayList<CaseClause>((args.size()-1)/2);
		Expression baseExprInitial = (Expression)args.get(index);
		if (baseExprInitial != null)
			baseExpr = convert(baseExprInitial);
		index++;
		// A pair is started only while at least two arguments remain; a single leftover argument
		// is taken as the ELSE below.
		while (index+1 < args.size())
		{
			Expression when = (Expression)args.get(index);
			FilterNode whenExpr = convert(when);
			index++;
			if (index >= args.size())
			{
				throw new Exception("It expects the THEN clause.");
			}
			else
			{
				Expression then = (Expression)args.get(index);
				FilterNode

				thenExpr = convert(then);
				clauses.add(new CaseClause(whenExpr, thenExpr));
				index++;
			}
		}
		if (index < args.size())
		{
			Expression t = (Expression)args.get(index);
			FilterNode elseExpr = convert(t);
			// The ELSE is stored as a clause whose condition is LiteralNode.DEFAULT.
			elseClause = new CaseClause(LiteralNode.DEFAULT, elseExpr);
		}

		return new CaseNode(baseExpr, clauses, elseClause);
	}

	private static FilterNode convertFunction(FunctionCall2 initialExpr) throws Exception
	{
		String name = initialExpr.getName();
		if (ConfigUtil.equalsIgnoreCase("CASE", name))
			return convertCase(initialExpr);

		CloneableList args = initialExpr.getArguments();
		List<FilterNode> func = new ArrayList<FilterNode>(args.size());
		for (int i = 0; i < args.size(); i++)
		{
			Expression expr = (Expression)args.get(i);
			func.add(convert(expr));
		}
		// CAST is written in upper case whatever case it had in the source; other names keep their
		// spelling.
		if (ConfigUtil.equalsIgnoreCase("CAST", name))
			return new FunctionNode("CAST", func);
		else
			return new FunctionNode(initialExpr.getName(), func);
	}
}
