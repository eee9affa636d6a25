package DordeNor;

/**
 * Extends the base ApiContext with MySQL-specific statements and functions.
 * Parses MySQL @@variable references and POSITION(substring IN expression)
 * functions.
 */
public final class MysqlStatementParser extends ApiContext {
	/** Singleton instance */
	private static MysqlStatementParser instance = null;

	/**
	 * Get the instance of this MySQL Parser
	 * 
	 * @return MySQL Parser instance
	 */
	public static ApiContext getInstance() {
		if (MysqlStatementParser.instance == null)
			MysqlStatementParser.instance = new MysqlStatementParser();

		return MysqlStatementParser.instance;
	} /* getInstance() */

	/**
	 * Override base method to translate MySQL @@ system variables and
	 * POSITION into function calls.
	 * 
	 * @param apiSession
	 *            The ApiSession to get the next tokens from.
	 * @return A FunctionCall2 if it was one of these forms, else null.
	 * @throws Exception
	 *             Any parsing error.
	 */
	@Override
	public Expression parseSpecialValue(ApiSession apiSession) throws Exception {
		Token firstToken = apiSession.current();
		String token = firstToken.text;
		// Any word starting with @@ becomes a MYSQL_SYSTEM_VARIABLE call with the name and the
		// scope as string arguments. @@version gives name version and scope GLOBAL.
		if (firstToken.isWord() && token.startsWith("@@")) {
			apiSession.next();
			ArgumentList arguments = new ArgumentList();
			String name;
			String type = "GLOBAL";

			// With @@SESSION or @@GLOBAL the scope comes from this token and the name follows a
			// separator token: @@SESSION, separator, sql_mode gives scope SESSION and name
			// sql_mode.
			if (firstToken.equals("@@SESSION") || firstToken.equals("@@GLOBAL")) {
				// Two part identifier
				type = token.substring(2);
				apiSession.expect(Token.SEPARATOR.text);
				// The name token is consumed, so parsing continues after it.
				name = apiSession.next().text;
			} else {
				// Single part identifier
				name = token.substring(2);
			}

			arguments.add(new ExpressionWrapper(DataType.STRING, name));
			arguments.add(new ExpressionWrapper(DataType.STRING, type));

			return new FunctionCall2("MYSQL_SYSTEM_VARIABLE", firstToken.text,
					arguments);
		} else if (firstToken.equals("POSITION")
				&& firstToken.type == TokenType.Identifier) {
			/* MySQL supports POSITION(substring IN expression) */
			int tokenPosition = apiSession.mark();
			ExpressionWrapper sub;

			ArgumentList arguments = new ArgumentList();
			apiSession.next();
			if (apiSession.current().type != TokenType.Open) {
				apiSession.reset(tokenPosition);
				return (null);
			}

			/* The substring must be a string literal or a number */
			apiSession.next();
			Token argToken = apiSession.current();
			// The substring must be a string or number literal; any other first argument falls
			// back to the caller.
			if (argToken.type == TokenType.Str)
				sub = new ExpressionWrapper(DataType.STRING, argToken.text);
			else if (argToken.type == TokenType.Number)
				sub = new ExpressionWrapper(DataType.NUMBER, argToken.text);
			else {
				apiSession.reset(tokenPosition);
				return (null);
			}

			arguments.add(sub);

			/* Check for IN */
			apiSession.next();
			Token inToken = apiSession.current();
			if (inToken.equals("IN")
					&& inToken.type == TokenType.Identifier) {
				apiSession.next();
				// The expression after IN is parsed with this parser, so MySQL forms inside it are
				// handled too.
				arguments.add(Strings.parseExpression(apiSession, new Criteria(
						MysqlStatementParser.getInstance())));

				if (apiSession.current().type != TokenType.Close) {
					apiSession.reset(tokenPosition);
					return (null);
				} else {
					apiSession.next();
					
					// token still holds the original POSITION text, used here as the function
					// name.
					return new FunctionCall2(token, arguments);
				}
			} else {
				apiSession.reset(tokenPosition);
				return null;
			}
		}

		return null;
	}

	/**
	 * Override the base class to parse local and SHOW commands.
	 * 
	 * @param apiSession
	 *            The ApiSession currently being used for the statement.
	 * @return The new statement object, or null.
	 */
	@Override
	public TableSource parseStatement(ApiSession apiSession)
			throws Exception {
		TableSource statement = null;
		Token token = apiSession.current();

		// Any statement starting with @, including @@, is a variable select.
		if (token.text.startsWith("@")) {
			// Statement starting with a variable reference
			statement = new SelectVariableStatement(apiSession, this);
		} else if (token.equals("SHOW"))
			statement = new ShowStatement(apiSession, this);
		else if (token.equals("DESCRIBE") || token.equals("DESC")
				|| token.equals("EXPLAIN"))
			statement = new DescribeStatement(apiSession, this);
		else if (token.equals("SET"))
			statement = new SetStatement(apiSession, this);
		else if (token.equals("USE"))
			statement = new UseStatement(apiSession, this);
		else if (token.equals("HELP"))
			statement = new HelpStatement(apiSession, this);
		// Only "CREATE DATABASE" and "CREATE USER" are supported here.
		else if (token.equals("CREATE")) {
			// Looks one token ahead. For any other CREATE form the session is rewound and null is
			// returned.
			int pos = apiSession.mark();
			apiSession.next();

			token = apiSession.current();
			if (token.equals("USER")) {
				// Rewinds to CREATE and expects it again, so the statement is read from the word
				// after CREATE.
				apiSession.reset(pos);
				apiSession.expect("CREATE");
				statement = new CreateUserStatement(apiSession);
			} else if (token.equals("DATABASE")) {
				apiSession.reset(pos);
				apiSession.expect("CREATE");
				statement = new CreateDatabaseStatement(apiSession);
			} else
				apiSession.reset(pos);
		}
		// Only "DROP DATABASE" and "DROP USER" are supported here.
		else if (token.equals("DROP")) {
			int pos = apiSession.mark();
			apiSession.next();

			token = apiSession.current();
			if (token.equals("DATABASE") || token.equals("USER")) {
				apiSession.reset(pos);
				apiSession.expect("DROP");
				statement = new DropStatement(apiSession);
			} else
				apiSession.reset(pos);
		}
		// Only "ALTER DATABASE" and "ALTER USER" are supported here.
		else if (token.equals("ALTER")) {
			int pos = apiSession.mark();
			apiSession.next();

			token = apiSession.current();
			if (token.equals("DATABASE") || token.equals("USER")) {
				apiSession.reset(pos);
				apiSession.expect("ALTER");
				statement = new AlterStatement(apiSession);
			} else
				apiSession.reset(pos);
		}
		// Only "GRANT" is supported here.
		else if (token.equals("GRANT")) {
			apiSession.next();
			statement = new GrantStatement(apiSession);
		}
		// Only "REVOKE" is supported here.
		else if (token.equals("REVOKE")) {
			apiSession.next();
			statement = new RevokeStatement(apiSession);
		}
		// Pass along special MySQL comments.
		else if (isExecutableComment(token))
			statement = new CommentStatement(token.text);
		/* MySQL Supports LOCK, UNLOCK, BEGIN, END, COMMIT and ROLLBACK */
		else if (token.equals("LOCK") || token.equals("COMMIT")
				|| token.equals("ROLLBACK") || token.equals("UNLOCK")
				|| token.equals("BEGIN") || token.equals("END")) {
			apiSession.next();
			statement = new TransactionStatement(apiSession, this);
		}

		// null means this parser does not handle the statement.
		return (statement);
	}

	/**
	 * Returns the SQL query section from a prepared statement. This is just a
	 * recreation of the appropriate section. It may have different whitespace
	 * formatting.
	 * 
	 * @param statement
	 *            The SQL statement to get the query for.
	 * @return The query text in proper MySQL format.
	 */
	@Override
	public String toSql(TableSource statement)
			throws Exception {
		if (statement instanceof CreateDatabaseStatement) {
			CreateDatabaseCommand show = new CreateDatabaseCommand();
			show.setStatement(statement);
			return show.toSql();
		}

		if (statement instanceof CreateUserStatement) {
			CreateUserStatement2 show = new CreateUserStatement2();
			show.setStatement(statement);
			return show.toSql();
		}

		if (statement instanceof AlterStatement) {
			AlterCommand show = new AlterCommand();
			show.setStatement(statement);
			return show.toSql();
		}

		// Statement types not listed above use the base formatting.
		return super.toSql(statement);
	}

	/**
	 * Indicates whether the token is an executable comment for MySQL.
	 * 
	 * @param token
	 *            The token to test.
	 * @return Whether it is an executable comment.
	 */
	private boolean isExecutableComment(Token token) {
		// Only comment tokens whose text starts with ! count; the text is passed to
		// CommentStatement as is.
		if (token.type == TokenType.Comment && token.text.startsWith("!"))
			return (true);
		return (false);
	}
}
