package DordeNor;

/**
 * Runtime exception that carries a numeric error code.
 */
public class CodedException extends RuntimeException {
	private int code = 0;

	public static String messageOf(Throwable e) {
		return e.getMessage();
	}

	public static String trimmedMessage(Throwable e, boolean trimNewlines) {
		String message = messageOf(e);

		if (message != null && trimNewlines) {
			int p1 = 0, p2 = message.length() - 1;
			// Only space, tab, CR and LF are trimmed, from both ends. Example: " \tabc\r\n"
			// becomes "abc", and a message of only whitespace becomes "".
			for (; p1 <= p2 && (message.charAt(p1) == ' ' || message.charAt(p1) == '\t' || message.charAt(p1) == '\r' || message.charAt(p1) == '\n'); p1++);
			for (; p1 <= p2 && (message.charAt(p2) == ' ' || message.charAt(p2) == '\t' || message.charAt(p2) == '\r' || message.charAt(p2) == '\n'); p2--);
			message = (p1 > p2) ? "" : message.substring(p1, p2 + 1);
		}
		return message;
	}

	/**
	 * Exceptions other than CodedException, including null, get code 700.
	 */
	public static int codeOf(Throwable e) {
		return codeOfThrowable(e);
	}

	private static int codeOfThrowable(Throwable e) {

		if (e instanceof CodedException)
			return ((CodedException)e).getCode();
		else
			return 700;
	}

	/**
	 * A CodedException keeps its own message; any other cause gets its message prefixed with
	 * "System error: ".
	 */
	private static String messageFor(Throwable e) {

		if (e instanceof CodedException)
			return ((CodedException)e).getMessage();
		else
			return "System error: " + messageOf(e);
	}

	/**
	 * Constructs a CodedException
	 * @param cause A causing exception
	 * @param code The code identifying the error.
	 * @param message The message describing the error.
	 */
	public CodedException(Throwable cause, int code, String message) {
		super(message, cause);

		this.code = code;
	}

	/**
	 * Constructs a CodedException
	 * @param code The code identifying the error.
	 * @param message The message describing the error.
	 */
	public CodedException(int code, String message) {
		this(null, code, message);
	}

	/**
	 * Constructs a CodedException with code 0
	 * @param message The message describing the error.
	 */
	public CodedException(String message) {
		this(0, message);
	}

	/**
	 * Constructs a CodedException
	 * @param cause A causing exception
	 * @param message The message describing the error.
	 */
	public CodedException(Throwable cause, String message) {
		// The code is taken from the cause, so wrapping another CodedException keeps its code.
		this(cause, codeOfThrowable(cause), message);
	}

	/**
	 * Constructs a CodedException
	 * @param cause A causing exception
	 */
	public CodedException(Throwable cause) {
		// Code and message both come from the cause. Example: wrapping an exception with message
		// "x" gives code 700 and "System error: x".
		this(cause, messageFor(cause));
	}

	/**
	 * Gets the code identifying the error.
	 */
	public int getCode() {
		return code;
	}
}
