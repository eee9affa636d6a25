package DordeNor;

/**
 * Receives the events of an {@link HttpClient} request: connection, status line, headers, cookies,
 * redirects, the transfer of the request and response bodies (direction 0 = sent, 1 = received),
 * the TLS server certificate and log lines.
 */
public interface HttpEventListener {

	void onConnected(int statusCode, String statusMessage);

	void onConnectionStatus(String message, int code, String description);

	void onDisconnected(int code, String message);

	void onStartTransfer(int direction);

	void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data);

	void onEndTransfer(int direction);

	void onError(int code, String message);

	void onHeader(String field, String value);

	/**
	 * A redirect to <code>url</code>; <code>isRedirect[0]</code> says whether it is followed.
	 */
	void onRedirect(String url, boolean[] isRedirect);

	void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

	void onStatus(String protocolVersion, int statusCode, String statusText);

	void onSslStatus(String message);

	/**
	 * The server's certificate (DER bytes, subject, issuer, the validation status);
	 * <code>isValid[0]</code> says whether it is accepted.
	 */
	void onSslServerAuthentication(byte[] certEncoded, String subject, String issuer, String status, boolean[] isValid);

	void onLog(int logLevel, String message, String logType);
}
