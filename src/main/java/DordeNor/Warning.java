package DordeNor;

/**
 * A warning a query handler reports: its code and text.
 */
public class Warning {

	private final int code;
	private final String message;

	public Warning(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
