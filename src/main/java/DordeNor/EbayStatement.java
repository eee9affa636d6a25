package DordeNor;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * The JDBC statement of the driver.
 */
public class EbayStatement extends AbstractStatement implements Statement {

	public EbayStatement(SessionContext conn, int resultSetType, int resultSetConcurrency) throws SQLException {
		super(conn, resultSetType, resultSetConcurrency, java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT, 0);
	}
}
