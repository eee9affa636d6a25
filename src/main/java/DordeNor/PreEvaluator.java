package DordeNor;

/**
 * Computes before a query runs the parts of its WHERE that do not depend on a row: a condition that
 * always holds is dropped, from the WHERE as a whole or from one side of an AND.
 */
class PreEvaluator {

	private final EbayConnectionBase connection;

	public PreEvaluator(EbayConnectionBase connection) {
		this.connection = connection;
	}

	/**
	 * Whether the query was changed.
	 */
	public boolean preEvaluate(Statement2 query) throws Exception {
		SelectClause select = query.getSelect();
		if (!(select instanceof Criteria)) {
			return false;
		}
		Criteria criteria = (Criteria) select;
		AbstractRowSource where = criteria.getWhere();
		if (where == null) {
			return false;
		}
		AbstractRowSource reduced = reduce(where);
		if (reduced == where) {
			return false;
		}
		criteria.setWhere(reduced);
		if (connection != null) {
			connection.logMessage(Messages.format("Pre-evaluated the WHERE of [{0}].", query.getSql()), 3);
		}
		return true;
	}

	private static AbstractRowSource reduce(AbstractRowSource condition) throws Exception {
		if (isTrue(condition)) {
			return null;
		}
		if (condition instanceof BinaryFilter && ((BinaryFilter) condition).getOperator() == LogicalOperator.And) {
			BinaryFilter and = (BinaryFilter) condition;
			if (and.getLeft() instanceof AbstractRowSource && and.getRight() instanceof AbstractRowSource) {
				AbstractRowSource left = reduce((AbstractRowSource) and.getLeft());
				AbstractRowSource right = reduce((AbstractRowSource) and.getRight());
				if (left == null) {
					return right;
				}
				if (right == null) {
					return left;
				}
				if (left != and.getLeft() || right != and.getRight()) {
					return new BinaryFilter(left, LogicalOperator.And, right);
				}
			}
		}
		return condition;
	}

	private static boolean isTrue(Expression condition) throws Exception {
		if (!condition.isConstant()) {
			return false;
		}
		SqlConstants value = condition.evaluate();
		return !value.isNull() && value.asBoolean(false);
	}
}
