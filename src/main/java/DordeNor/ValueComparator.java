package DordeNor;

/**
 * Compares two values with a comparison operator: as numbers when one of them is a number, otherwise
 * as text (without case); dates compare by their text, which orders them by time.
 */
public class ValueComparator {

	/**
	 * Whether the comparison holds; false when a value is null.
	 */
	public boolean compare(Object a, Object b, Operator operator) throws ConfigException {
		Integer c = SqlConstants.of(a).compare(SqlConstants.of(b));
		if (c == null) {
			return false;
		}
		switch (operator) {
			case EQUAL:
				return c == 0;
			case NOT_EQUAL:
				return c != 0;
			case BIGGER:
				return c > 0;
			case BIGGER_EQUAL:
				return c >= 0;
			case SMALLER:
				return c < 0;
			case SMALLER_EQUAL:
				return c <= 0;
			default:
				throw Messages.create("Formula", "The operator {0} does not compare values.", new Object[] { operator });
		}
	}
}
