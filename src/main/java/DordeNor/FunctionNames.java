package DordeNor;

/**
 * The functions a MySQL client may select without a table, answered by the server from the session.
 */
final class FunctionNames
{
	public static final String CONNECTION_ID = "CONNECTION_ID";
	public static final String USER = "USER";
	public static final String DATABASE = "DATABASE";
	public static final String VERSION = "VERSION";
	public static final String LAST_INSERT_ID = "LAST_INSERT_ID";
	public static final String IDENTITY = "@@IDENTITY";
	public static final String CURRENT_USER = "CURRENT_USER";

	private static final String[] ALL = { CONNECTION_ID, USER, DATABASE, VERSION, LAST_INSERT_ID, IDENTITY, CURRENT_USER,
		"SESSION_USER", "SYSTEM_USER", "SCHEMA" };

	private FunctionNames()
	{
	}

	/**
	 * The server function a SELECT without a table asks for as its only column, such as
	 * SELECT DATABASE(), or null.
	 */
	public static String getFunctionName( final TableSource statement )
	{
		if (!(statement instanceof SelectClause) || statement.getTable() != null || statement.getColumns() == null
			|| statement.getColumns().size() != 1 || !(statement.getColumns().get( 0 ) instanceof FunctionCall2))
		{
			return null;
		}
		FunctionCall2 call = (FunctionCall2) statement.getColumns().get( 0 );
		return call.getArguments().isEmpty() ? lookup( call.getName() ) : null;
	}

	/**
	 * The name of the system variable a column reads (@@name), or null.
	 */
	public static String getVariableName( final Column column )
	{
		if (!Strings.isSystemVariable( column ) || ((FunctionCall2) column).getArguments().isEmpty())
		{
			return null;
		}
		Expression name = ((FunctionCall2) column).getArguments().get( 0 );
		return name instanceof ExpressionWrapper ? String.valueOf( ((ExpressionWrapper) name).getValue() ) : name.toString();
	}

	/**
	 * The server function a name stands for, or null: SESSION_USER and SYSTEM_USER are USER, SCHEMA is DATABASE.
	 */
	static String lookup( final String name )
	{
		for (String function : ALL)
		{
			if (function.equalsIgnoreCase( name ))
			{
				if ("SESSION_USER".equals( function ) || "SYSTEM_USER".equals( function ))
				{
					return USER;
				}
				return "SCHEMA".equals( function ) ? DATABASE : function;
			}
		}
		return null;
	}
}
