package DordeNor;

/**
 * An HTTP error that may be retried (429, 502, 503, 504, 524, a dropped connection, a configured status
 * code), and the rule that says when an error response is to be retried: the value found at a path of the
 * error body, how many times and how long to wait.
 */
public class HttpStatusException extends ConfigException {

	private static final long serialVersionUID = 1L;

	private String code = "";
	private int retryAfter = -1;
	private String path;
	private String value;
	private int maxRetries = -1;
	private int waitTime = -1;
	private String matchMode = "EQUALS";

	public HttpStatusException(String message) {
		super("HttpException", message);
	}

	public HttpStatusException(String code, String message) {
		super("HttpException", message);
		this.code = code;
	}

	public HttpStatusException(String code, String message, int retryAfter) {
		this(code, message);
		this.retryAfter = retryAfter;
	}

	/**
	 * The HTTP status code of the error.
	 */
	public String getCode() {
		return code;
	}

	/**
	 * The milliseconds the server asked to wait before the next attempt, or -1.
	 */
	public int getRetryAfter() {
		return retryAfter;
	}

	public void setRetryAfter(int retryAfter) {
		this.retryAfter = retryAfter;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getMaxRetries() {
		return maxRetries;
	}

	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	public int getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(int waitTime) {
		this.waitTime = waitTime;
	}

	public String getMatchMode() {
		return matchMode;
	}

	/**
	 * EQUALS (the value at the path is the rule's value) or CONTAINS (it contains it).
	 */
	public void setMatchMode(String matchMode) {
		this.matchMode = matchMode;
	}

	/**
	 * Whether the text found at the rule's path matches the rule's value.
	 */
	public boolean matches(String found) {
		if (found == null || value == null) {
			return false;
		}
		return "CONTAINS".equalsIgnoreCase(matchMode) ? found.contains(value) : found.equals(value);
	}
}
