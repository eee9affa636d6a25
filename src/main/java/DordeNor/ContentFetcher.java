package DordeNor;

/**
 * Sends a prepared request and gives its response as text or bytes.
 */
public class ContentFetcher {

	private String text;
	private byte[] bytes;

	/**
	 * Posts the request and returns the text of the response.
	 */
	public String fetch(HttpRequestEngine engine) throws ConfigException {
		fetchBody(engine, "POST");
		return text;
	}

	/**
	 * Sends the request with the method and returns the bytes of the response; its text is then
	 * given by {@link #getText()}.
	 */
	public byte[] fetchBody(HttpRequestEngine engine, String method) throws ConfigException {
		engine.execute(method);
		bytes = engine.getResponseBytes();
		text = engine.getResponseText();
		return bytes;
	}

	/**
	 * The text of the last response.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Gets the URL and returns the text of the response, read in the charset.
	 */
	public String fetchText(HttpRequestEngine engine, String url, String charset) throws ConfigException {
		return ConfigUtil.decode(fetchBytes(engine, url), charset);
	}

	/**
	 * Gets the URL and returns the bytes of the response.
	 */
	public byte[] fetchBytes(HttpRequestEngine engine, String url) throws ConfigException {
		engine.openUrl(url);
		return fetchBody(engine, "GET");
	}
}
