package DordeNor;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Turns the errors and warnings of the engine into those of JDBC.
 */
public class ExceptionTranslator {

	/**
	 * The SQLException of an error: an SQLException as it is, anything else with the message of the error.
	 */
	public static SQLException translate(Exception e) {
		if (e instanceof SQLException) {
			return (SQLException) e;
		}
		return new GeneralSQLException(ApplicationException.messageOf(e), e);
	}

	/**
	 * Adds a warning to the end of a chain; returns the head of the chain.
	 */
	public static SQLWarning appendWarning(SQLWarning head, String warning) {
		if (warning == null) {
			return head;
		}
		SQLWarning w = new SQLWarning(warning);
		if (head == null) {
			return w;
		}
		head.setNextWarning(w);
		return head;
	}
}
