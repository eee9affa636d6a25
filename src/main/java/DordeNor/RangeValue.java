package DordeNor;

/**
 * The value of a range constraint, ordered against the values of the other constraints on its target.
 */
interface RangeValue extends Comparable<RangeValue> {

	Target getTarget();

	/**
	 * Prepares the value to be compared with the others at the priority given.
	 */
	void apply(int priority);
}
