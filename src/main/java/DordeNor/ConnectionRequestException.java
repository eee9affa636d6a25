package DordeNor;

import java.sql.SQLException;
import java.sql.SQLTransientException;

/**
 * Signals that the connection could not be established.
 * 
 * @see SQLTransientException
 */
public class ConnectionRequestException extends DriverException
{

	/**
	 * SQL state: unable to establish the connection
	 */
	private final static String SQLSTATE_ACCESS_REFUSED = "08001";

	/**
	 * Default message
	 */
	private final static String DEFAULT_MESSAGE = "The application requester is unable to establish the connection."; 

	public ConnectionRequestException(String message, String additional)
	{
		super(4, message, additional);
	}

	/**
	 * @param e - Cause of the exception
	 */
	public ConnectionRequestException(String message, String additional, Throwable e)
	{
		super(4, message, additional, e);
	}

	/**
	 * Translates exception to JDBC SQLTransientException
	 */
	@Override
	public SQLException toSQLException()
	{
		// Translated into a JDBC SQLTransientException with SQLSTATE 08001, which tells JDBC
		// callers the connection attempt may succeed if retried. The cause is passed through.
		return new SQLTransientException( getMessage(), SQLSTATE_ACCESS_REFUSED, getCause() );
	}

}
