package DordeNor;

/**
 * A MySQL error: its code, its SQLSTATE and its message, as sent in an ERR packet.
 */
final class ErrorInfo
{
	public static final ErrorInfo DEFAULT = new ErrorInfo( 1105, "HY000", "Unknown error." );
	public static final ErrorInfo SYNTAX_ERROR = new ErrorInfo( 1064, "42000", "You have an error in your SQL syntax." );
	public static final ErrorInfo UNKNOWN_DATABASE = new ErrorInfo( 1049, "42000", "Unknown database." );
	public static final ErrorInfo ACCESS_DENIED = new ErrorInfo( 1044, "42000", "Access denied." );
	public static final ErrorInfo LOGIN_DENIED = new ErrorInfo( 1045, "28000", "Access denied." );
	public static final ErrorInfo NO_DATABASE = new ErrorInfo( 1046, "3D000", "No database selected." );
	public static final ErrorInfo UNKNOWN_COMMAND = new ErrorInfo( 1047, "08S01", "Unknown command." );
	public static final ErrorInfo TOO_MANY_CONNECTIONS = new ErrorInfo( 1040, "08004", "Too many connections." );
	public static final ErrorInfo HOST_NOT_ALLOWED = new ErrorInfo( 1130, "HY000", "Host is not allowed to connect to this server." );
	public static final ErrorInfo HANDSHAKE_ERROR = new ErrorInfo( 1043, "08S01", "Bad handshake." );

	private final int code;
	private final String sqlState;
	private final String message;

	public ErrorInfo( final int code, final String sqlState, final String message )
	{
		this.code = code;
		this.sqlState = sqlState;
		this.message = message;
	}

	/**
	 * The same error with another message.
	 */
	public ErrorInfo withMessage( final String message )
	{
		return new ErrorInfo( this.code, this.sqlState, message );
	}

	public int getCode()
	{
		return this.code;
	}

	public String getSqlState()
	{
		return this.sqlState;
	}

	public String getMessage()
	{
		return this.message;
	}
}
