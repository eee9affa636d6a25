package DordeNor;

/**
 * Collects the changes statements make while a batch is open, to run them together.
 */
public interface BatchHandler {

	void addToBatch(Statement2 statement, ParameterList parameters) throws Exception;
}
