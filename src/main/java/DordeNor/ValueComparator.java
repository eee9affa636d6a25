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
		return c != null && ExecutionPlan.compareWith(operator, c);
	}
}
