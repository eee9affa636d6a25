package DordeNor;

/**
 * Receives the rows another operation pushes (see {@link Request3#invoke}).
 */
public interface RowListener {

	void processRow(Cookie row) throws ServiceException;
}
