package DordeNor;

/**
 * Helpers of the normalization steps: replacing nodes of an expression tree, combining
 * conditions, and building join chains.
 */
public final class Rewriter {

	private Rewriter() {
	}

	/**
	 * Both conditions with AND; either may be null.
	 */
	public static Expression combine(Expression a, Expression b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		return new BinaryFilter(a, LogicalOperator.And, b);
	}

	/**
	 * The expression with every node the operator accepts replaced by what the operator makes of it.
	 * The operator is given each node and the node it is part of; nodes it accepts are not walked into.
	 * @return the expression itself when nothing was replaced
	 */
	public static Expression replace(Expression e, Expression parent, PairOperator op) {
		if (e == null) {
			return null;
		}
		if (op.test(e, parent)) {
			return op.combine(e, parent);
		}
		if (e instanceof BinaryFilter) {
			BinaryFilter f = (BinaryFilter) e;
			Expression l = replace(f.getLeft(), e, op);
			Expression r = replace(f.getRight(), e, op);
			return l == f.getLeft() && r == f.getRight() ? e : new BinaryFilter(l, f.getOperator(), r);
		}
		if (e instanceof ColumnFilter) {
			ColumnFilter f = (ColumnFilter) e;
			Expression l = replace(f.getLeft(), e, op);
			Expression r = replace(f.getRight(), e, op);
			Expression u = replace(f.getUpper(), e, op);
			return l == f.getLeft() && r == f.getRight() && u == f.getUpper() ? e
				: new ColumnFilter(l, f.getOperator(), f.isNegated(), r, u);
		}
		if (e instanceof WrapperFilter) {
			Expression inner = replace(((WrapperFilter) e).getInner(), e, op);
			return inner == ((WrapperFilter) e).getInner() ? e : new WrapperFilter(inner);
		}
		if (e instanceof LikeCondition) {
			LikeCondition c = (LikeCondition) e;
			Expression l = replace(c.getLeft(), e, op);
			return l == c.getLeft() ? e : new LikeCondition(l, c.getSubquery(), c.getOperator(), c.getQuantifier(), c.isNegated());
		}
		if (e instanceof BinaryExpr) {
			BinaryExpr b = (BinaryExpr) e;
			Expression l = replace(b.getLeft(), e, op);
			Expression r = replace(b.getRight(), e, op);
			return l == b.getLeft() && r == b.getRight() ? e : new BinaryExpr(b.getOperator(), l, r);
		}
		if (e instanceof ExprArray) {
			Expression[] items = ((ExprArray) e).getItems();
			Expression[] copy = new Expression[items.length];
			boolean changed = false;
			for (int i = 0; i < items.length; i++) {
				copy[i] = replace(items[i], e, op);
				changed |= copy[i] != items[i];
			}
			return changed ? new ExprArray(copy) : e;
		}
		if (e instanceof FunctionCall2) {
			FunctionCall2 f = (FunctionCall2) e;
			CloneableList<Expression> args = new CloneableList<Expression>();
			boolean changed = false;
			for (Expression a : f.getArguments()) {
				Expression n = replace(a, e, op);
				changed |= n != a;
				args.add(n);
			}
			return changed ? new FunctionCall2(f.getName(), f.hasAlias() ? f.getAlias() : null, args, f.getFunctionType()) : e;
		}
		if (e instanceof ColumnExpression) {
			ColumnExpression c = (ColumnExpression) e;
			Expression inner = replace(c.getExpression(), e, op);
			if (inner == c.getExpression()) {
				return e;
			}
			if (!(inner instanceof BinaryExpr)) {
				return new ValueColumn(c.getName(), inner);
			}
			return c.isNamed() ? new ColumnExpression(c.getName(), (BinaryExpr) inner) : new ColumnExpression((BinaryExpr) inner);
		}
		if (e instanceof ValueColumn) {
			Expression inner = replace(e.getExpression() instanceof Expression ? (Expression) e.getExpression() : null, e, op);
			return inner == e.getExpression() ? e : new ValueColumn(((ValueColumn) e).getName(), inner);
		}
		return e;
	}

	/**
	 * A join chain with one of its joins replaced.
	 */
	public static SqlSource replaceJoin(SqlSource chain, JoinTerm old, JoinTerm replacement) {
		JoinTerm join = chain.getJoin();
		if (join == null) {
			return chain;
		}
		if (join == old) {
			return chain.withJoin(replacement);
		}
		SqlSource next = replaceJoin(join.getSource(), old, replacement);
		if (next == join.getSource()) {
			return chain;
		}
		return chain.withJoin(new JoinTerm(join.getType(), next, join.getCondition(), join.getUsing(), join.getHint()));
	}

	/**
	 * Joins a source chain to another: left [type] JOIN right [ON condition], the right chain
	 * (or the left one) in parentheses when asked.
	 */
	public static SqlSource join(SqlSource left, SqlSource right, JoinType type, boolean nestLeft, boolean nestRight,
		AbstractRowSource condition) {
		if (nestLeft) {
			left = new SqlSource(null, left);
		}
		if (nestRight) {
			right = new SqlSource(null, right);
		}
		return appendJoin(left, new JoinTerm(type, right, condition));
	}

	private static SqlSource appendJoin(SqlSource chain, JoinTerm join) {
		JoinTerm last = chain.getJoin();
		if (last == null) {
			return chain.withJoin(join);
		}
		return chain.withJoin(new JoinTerm(last.getType(), appendJoin(last.getSource(), join), last.getCondition(),
			last.getUsing(), last.getHint()));
	}

	/**
	 * Whether a condition compares the columns of two different sources: a join condition.
	 */
	public static boolean isJoinCondition(AbstractRowSource condition) {
		if (!(condition instanceof ColumnFilter)) {
			return false;
		}
		ColumnFilter f = (ColumnFilter) condition;
		if (!(f.getLeft() instanceof NamedColumn) || !(f.getRight() instanceof NamedColumn) || !f.getOperator().isComparison()) {
			return false;
		}
		String a = ((Column) f.getLeft()).getQualifier();
		String b = ((Column) f.getRight()).getQualifier();
		return a != null && b != null && !a.equalsIgnoreCase(b);
	}

	/**
	 * Whether WHERE holds, with AND, an equality that joins each source of FROM to the one before it.
	 */
	public static boolean canExtractJoinConditions(AbstractRowSource filter, CloneableList<SqlSource> sources) {
		for (int i = 1; i < sources.size(); i++) {
			if (findJoinCondition(filter, sources.get(i - 1), sources.get(i)) == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Takes out of WHERE the equalities that join each source of FROM to the one before it.
	 * @param filters the WHERE condition in a one-item array; the condition left is put back in it
	 * @return the join condition of source i and source i + 1 at index i
	 */
	public static ColumnFilter[] extractJoinConditions(AbstractRowSource[] filters, CloneableList<SqlSource> sources) {
		ColumnFilter[] found = new ColumnFilter[Math.max(0, sources.size() - 1)];
		for (int i = 1; i < sources.size(); i++) {
			found[i - 1] = findJoinCondition(filters[0], sources.get(i - 1), sources.get(i));
			if (found[i - 1] != null) {
				filters[0] = remove(filters[0], found[i - 1]);
			}
		}
		return found;
	}

	private static ColumnFilter findJoinCondition(Expression filter, SqlSource a, SqlSource b) {
		if (filter instanceof BinaryFilter && ((BinaryFilter) filter).getOperator() == LogicalOperator.And) {
			ColumnFilter f = findJoinCondition(((BinaryFilter) filter).getLeft(), a, b);
			return f != null ? f : findJoinCondition(((BinaryFilter) filter).getRight(), a, b);
		}
		if (!(filter instanceof ColumnFilter) || ((ColumnFilter) filter).getOperator() != Operator.EQUAL
			|| ((ColumnFilter) filter).isNegated() || !isJoinCondition((AbstractRowSource) filter)) {
			return null;
		}
		ColumnFilter f = (ColumnFilter) filter;
		String l = ((Column) f.getLeft()).getQualifier();
		String r = ((Column) f.getRight()).getQualifier();
		if ((belongs(l, a) && belongs(r, b)) || (belongs(l, b) && belongs(r, a))) {
			return f;
		}
		return null;
	}

	private static boolean belongs(String qualifier, SqlSource source) {
		for (SqlSource s = source; s != null; s = s.getJoin() == null ? null : s.getJoin().getSource()) {
			if (qualifier.equalsIgnoreCase(s.getAlias()) || qualifier.equalsIgnoreCase(s.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The condition without one of its AND terms.
	 */
	private static AbstractRowSource remove(AbstractRowSource filter, AbstractRowSource term) {
		if (filter == term) {
			return null;
		}
		if (filter instanceof BinaryFilter && ((BinaryFilter) filter).getOperator() == LogicalOperator.And) {
			BinaryFilter f = (BinaryFilter) filter;
			AbstractRowSource l = remove((AbstractRowSource) f.getLeft(), term);
			AbstractRowSource r = remove((AbstractRowSource) f.getRight(), term);
			if (l == f.getLeft() && r == f.getRight()) {
				return filter;
			}
			return (AbstractRowSource) combine(l, r);
		}
		return filter;
	}
}
