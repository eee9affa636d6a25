package DordeNor;

/**
 * Sets an operation up for the connection it runs on: given the request, the connection and the
 * properties the operation will send.
 */
public interface OperationInitializer {

	void initialize(RequestParams request, Request2 connection, Cookie properties) throws ConfigException;
}
