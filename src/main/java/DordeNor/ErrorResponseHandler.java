package DordeNor;

/**
 * Reads the error of a REST response that could not be read as data: the values at the error paths of
 * the settings in its body (see {@link ErrorMessageExtractor}), else the body itself, with the HTTP
 * status in front when details are asked for.
 */
public class ErrorResponseHandler {

	private final HttpRequestEngine response;
	private final BaseSettings settings;
	private boolean includeDetails = false;
	private byte[] data = null;

	public ErrorResponseHandler(HttpRequestEngine response, BaseSettings settings) {
		this.response = response;
		this.settings = settings;
	}

	public void setIncludeDetails(boolean includeDetails) {
		this.includeDetails = includeDetails;
	}

	/**
	 * The body of the response.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * The error, or null when the response holds none (no body, and a status below 400).
	 */
	public String getError() throws ConfigException {
		String body = data == null ? "" : ConfigUtil.decode(data, settings.getCharset());
		int status = response.getStatusCode();
		if (body.trim().length() == 0 && status < 400) {
			return null;
		}
		String message = ErrorMessageExtractor.extract(body, response.getContentType(), String.valueOf(status), "",
				settings.getErrorMessagePaths(), settings.getErrorCodePaths(), null);
		return includeDetails && status > 0 ? "HTTP " + status + ": " + message : message;
	}
}
