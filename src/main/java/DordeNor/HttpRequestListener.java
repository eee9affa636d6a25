package DordeNor;

/**
 * Receives the steps of a request sent by an {@link HttpRequestEngine}: the URL, the response line,
 * headers and cookies, redirects, each block of data (type 0 sent, 1 received), the whole body,
 * log lines, warnings, notices and errors, and the end.
 */
public interface HttpRequestListener {

	void onUrl(String url);

	void onStatus(int status, String message);

	void onResponseLine(int code, String httpVer, String message);

	void onCode(int code);

	void onHeader(String name, String value);

	void onCookieSet(String host, String name, String value, String path, String expires, boolean secure);

	/**
	 * A cookie the server set, as an item (name, value, domain, path, expires, secure).
	 */
	void onCookie(ConfigSource cookie) throws ConfigException;

	/**
	 * A redirect to <code>url</code>; <code>redirect[0]</code> says whether it is followed.
	 */
	void onRedirect(String url, boolean[] redirect);

	void onData(int type, long total, int available, byte[] data);

	/**
	 * The whole response body.
	 */
	void onContent(byte[] data, String contentType, String contentEncoding, String contentDisposition, boolean[] cancel);

	void onLine(String line, int level, String type);

	void onWarning(int code, String message);

	void onNotice(int code, String message);

	void onError(String source, int code, String message);

	void onCompleted(int status);
}
