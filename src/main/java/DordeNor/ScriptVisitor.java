package DordeNor;

/**
 * Walks the keyword elements of a script, each reporting itself to it.
 */
public interface ScriptVisitor {

	/**
	 * Receives the keyword of an element that has nothing more to report.
	 */
	void visitTag(String keyword) throws ServiceException;
}
