package DordeNor;

import java.sql.SQLException;

/**
 * An error of the driver with its code and, beside its message, a text that says more about it; it is given
 * to JDBC callers as a SQLException ({@link #toSQLException}).
 */
public class DriverException extends ConfigException {

	private final int code;

	public DriverException(int code, String message, String additional) {
		super(String.valueOf(code), withDetail(message, additional));
		this.code = code;
	}

	public DriverException(int code, String message, String additional, Throwable cause) {
		super(String.valueOf(code), withDetail(message, additional), cause);
		this.code = code;
	}

	public SQLException toSQLException() {
		return new SQLException(getMessage(), null, code, getCause());
	}

	private static String withDetail(String message, String additional) {
		return ConfigUtil.isNullOrEmpty(additional) ? message : message + " " + additional;
	}
}
