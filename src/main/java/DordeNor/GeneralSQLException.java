package DordeNor;

import java.sql.SQLException;

/**
 * An error of the driver reported to JDBC callers.
 */
public class GeneralSQLException extends SQLException {

	private static final long serialVersionUID = 1L;

	public GeneralSQLException(String message) {
		super(message);
	}

	public GeneralSQLException(String message, Throwable cause) {
		super(message, cause);
	}
}
