package DordeNor;

/**
 * Changes the rows an operation pushes before they are kept.
 */
public interface ResponseTransformer {

	/**
	 * The row to keep in place of the one given, or null to drop it.
	 */
	ItemData transform(ItemData row) throws ServiceException;
}
