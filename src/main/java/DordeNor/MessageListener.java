/*
 * Callback interface for statement, batch, error (with code), warning and informational messages.
 */
package DordeNor;

public interface MessageListener {

	void notifyStatement(String message);

	void notifyBatch(String message);

	void notifyError(int errorCode, String errorMessage);

	void notifyWarning(String message);

	void notifyInfo(String message);

}
