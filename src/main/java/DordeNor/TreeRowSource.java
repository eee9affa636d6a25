package DordeNor;

/**
 * The items shown in the rows of a tree, by row number.
 */
interface TreeRowSource
{
	/**
	 * The item shown in the row: a {@link TreeItems.Header} or an item of a group.
	 */
	Object getItem(int row);
}
