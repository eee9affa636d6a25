/*
 * Signals a missing privilege on a named object. It converts to a non-transient SQLException that
 * carries the fixed privilege state as its SQLState and keeps the message and cause.
 */
package DordeNor;

import java.sql.SQLException;
import java.sql.SQLNonTransientException;

public class PrivilegeException extends DriverException
{
	private static final String NO_PRIVILEGE_STATE = "42501";
	private static final String NO_PRIVILEGE_MESSAGE = "The authorization ID does not have the privilege to perform the specified operation on the identified object. ";
	
	public PrivilegeException(String objName, String type)
	{
		super(5, objName, type);
	}

	public PrivilegeException(String objName, String type, Throwable cause)
	{
		super(5, objName, type, cause);
	}
	
	@Override
	public SQLException toSQLException()
	{
		return new SQLNonTransientException(getMessage(),
				NO_PRIVILEGE_STATE, getCause());		
	}
}
