package DordeNor;

/**
 * Steps through a sequence of items: each moveNext makes the next item the current one.
 */
interface Enumerator {

	/**
	 * Moves to the next item; false when there is none left.
	 */
	boolean moveNext();

	Object getCurrent();
}
