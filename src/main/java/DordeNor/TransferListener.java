package DordeNor;

/**
 * Receives the events of a {@link MultipartFormRequest}. The transfer of the request body is
 * reported through onProgress only; the response body through onStartTransfer, onTransfer and
 * onEndTransfer with direction 1.
 */
public interface TransferListener
{
	void onConnected(int statusCode, String description);

	/**
	 * A change of the connection's state (message, code, description).
	 */
	void onStatusLine(String message, int code, String description);

	void onDisconnected(int statusCode, String description);

	void onStartTransfer(int direction);

	void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data);

	void onEndTransfer(int direction);

	/**
	 * Percent of the request body sent: 0 when it starts, 100 when it is done.
	 */
	void onProgress(int percentDone);

	void onError(int errorCode, String description);

	void onHeader(String field, String value);

	/**
	 * A redirect to <code>url</code>; <code>follow[0]</code> says whether it is followed and may be changed.
	 */
	void onPrompt(String url, boolean[] follow);

	/**
	 * A cookie the server set: name, value, expires, domain, path and whether it is secure.
	 */
	void onRedirect(String name, String value, String expires, String domain, String path, boolean secure);

	/**
	 * The status line of the response: HTTP version, status code and text.
	 */
	void onStatus(String httpVersion, int statusCode, String statusText);

	void onLog(int logLevel, String message, String logType);
}
