package DordeNor;

/**
 * A list that is read, not changed: its size and its items by index.
 */
abstract class ReadOnlyList
{
	public abstract int size();

	/**
	 * The item at the index; an {@link IndexException} when the index is out of range.
	 */
	public abstract Object getItem(int index) throws IndexException;
}
