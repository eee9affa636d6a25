package DordeNor;

/**
 * Tests on queries and functions used by the normalization steps.
 */
public final class FunctionPredicates {

	private FunctionPredicates() {
	}

	/**
	 * Whether the FROM clause lists several sources that a join can combine.
	 */
	public static boolean isNormalizable(Criteria query) {
		return query.getJoins() != null && query.getJoins().size() > 1;
	}

	public static boolean isMinOrMax(Expression e) {
		if (!(e instanceof FunctionCall2)) {
			return false;
		}
		String name = ((FunctionCall2) e).getName();
		return "MIN".equalsIgnoreCase(name) || "MAX".equalsIgnoreCase(name);
	}
}
