/*
 * Rebuilds a select statement's flat list of joined sources into one nested join of the configured
 * type, after visiting the statement's children and recursing into both sides of composite nodes.
 * For inner joins the join conditions must be extractable from the filter and are moved onto the
 * joins; if not, an error is recorded and the statement is left as is.
 */
package DordeNor;

import java.util.List;

public class JoinNormalizer extends QueryVisitor
{
	// Class members
	private JoinType joinType;

	public JoinNormalizer(QueryVisitor parent, List<Exception> errors, JoinType joinType)
	{
		super(parent, errors);
		this.joinType = joinType;
	}

	@Override
	public void visit(TableSource obj, Request ctx) throws Exception
	{
		if (!(obj instanceof SelectClause))
		{
			return;
		}

		if (obj instanceof CompositeNode)
		{
			visit((TableSource)((CompositeNode)obj).getLeft(), ctx);
			visit((TableSource)((CompositeNode)obj).getRight(), ctx);
			return;
		}

		Criteria cs = (Criteria)obj;
		cs.accept(new ChildVisitor(this, super.errors, ctx));

		if (!FunctionPredicates.isNormalizable(cs))
		{
			return;
		}

		CloneableList<SqlSource> lst = cs.getJoins();
		AbstractRowSource filter = obj.getFilter();
		ColumnFilter[] btwn = null;

		boolean canRewrite = false;

		if (this.joinType == JoinType.INNER)
		{
			canRewrite = Rewriter.canExtractJoinConditions(filter, lst);
		}

		// Only an inner join whose conditions can't be extracted reaches the error branch.
		if ((this.joinType == JoinType.INNER && canRewrite) || this.joinType != JoinType.INNER)
		{
		}
		else
		{
			super.errors.add(Messages.createException(null, "Normalization is not supported for the SQL statement '{0}'.", new Object[]{cs.toString()}));
			return;
		}

		if (canRewrite)
		{
			// The filter is passed in an array so the rewriter can replace it
			AbstractRowSource[] filters = new AbstractRowSource[] { filter };
			// Entry i-1 of btwn is the condition used when item i-1 is joined to the rest.
			btwn = Rewriter.extractJoinConditions(filters, lst);
			filter = filters[0];
		}

		SqlSource start = lst.get(lst.size() - 1);

		// Folds right to left: for [A, B, C], C is joined under B using btwn[1], then that join
		// under A using btwn[0].
		for (int i = lst.size() - 1; i >= 1; i--)
		{
			SqlSource prev = lst.get(i - 1);
			boolean outer = (this.joinType == JoinType.LEFT || this.joinType == JoinType.RIGHT || this.joinType == JoinType.FULL);
			// For outer join types a nested join on the right is wrapped in its own source before
			// the next join.
			if (start.isJoin() && outer)
			{
				start = new SqlSource(null, start);
			}

			start = Rewriter.join(prev, start, this.joinType, false, false, (btwn == null ? null : btwn[i-1]));
		}

		ArgumentList newLst = new ArgumentList();
		newLst.add(start);
		cs.setJoins(newLst);
		cs.setFilter(filter);
	}
}
