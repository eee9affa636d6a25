package DordeNor;

/**
 * A node of a row that holds several values (the items of an array of the row): each row of a transformed
 * result takes one of its values; the node steps through them.
 */
interface IteratorNode {

	/**
	 * Moves to the next value; false after the last one.
	 */
	boolean advance() throws Exception;

	/**
	 * Goes back before the first value; with newRow, the values are those of a new row of the original result.
	 */
	void reset(boolean newRow) throws Exception;
}
