package DordeNor;

/**
 * The value a node of an evaluated expression gives: a value, or unknown (the NULL of SQL's three-valued
 * logic), ordered against other values.
 */
interface ResultValue extends Comparable<ResultValue> {

	boolean isUnknown();
}
