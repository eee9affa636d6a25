package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * The token stream of one SQL text: splits the text into tokens and lets a parser
 * move through them, look ahead and go back to a marked position.
 */
public class ApiSession {
	private final String sql;
	private final List<Token> tokens = new ArrayList<Token>();
	private int index = 0;
	private final CloneableList<ExpressionWrapper> parameters = new CloneableList<ExpressionWrapper>();

	public ApiSession(String sql) throws ConfigException {
		this.sql = sql == null ? "" : sql;
		tokenize();
	}

	public String getSql() {
		return sql;
	}

	/**
	 * Records a parameter found in the statement.
	 * @return the parameter
	 */
	public ExpressionWrapper addParameter(ExpressionWrapper parameter) {
		parameters.add(parameter);
		return parameter;
	}

	/**
	 * The parameters of the statement, in the order they were found.
	 */
	public CloneableList<ExpressionWrapper> getParameters() {
		return parameters;
	}

	/**
	 * The token at the current position.
	 */
	public Token current() {
		return tokens.get(index);
	}

	/**
	 * The token after the current one, without moving.
	 */
	public Token peek() {
		return tokens.get(Math.min(index + 1, tokens.size() - 1));
	}

	/**
	 * Returns the current token and moves to the next one.
	 */
	public Token next() {
		Token t = tokens.get(index);
		advance();
		return t;
	}

	/**
	 * Moves to the next token; the end token is never passed.
	 */
	public void advance() {
		if (index < tokens.size() - 1) {
			index++;
		}
	}

	/**
	 * Returns the current token, which must be a name or a string, and moves on.
	 */
	public Token nextPair() throws ConfigException {
		Token t = current();
		if (t.type != TokenType.Identifier && t.type != TokenType.Str && t.type != TokenType.Number) {
			throw error(Messages.format("Expected a name but found {0}.", describe(t)));
		}
		advance();
		return t;
	}

	public int mark() {
		return index;
	}

	public void reset(int position) {
		index = position;
	}

	public boolean atEnd() {
		return current().isEnd();
	}

	/**
	 * Moves past the current token if it is the given keyword or symbol.
	 * @return whether it was
	 */
	public boolean accept(String s) {
		if (current().equals(s)) {
			advance();
			return true;
		}
		return false;
	}

	/**
	 * Moves past the current token, which must be the given keyword or symbol.
	 */
	public void expect(String s) throws ConfigException {
		if (!accept(s)) {
			throw error(Messages.format("Expected {0} but found {1}.", s, describe(current())));
		}
	}

	public void require(String s) throws ConfigException {
		expect(s);
	}

	/**
	 * A syntax error at the current token, with its line and column in the statement.
	 */
	public ConfigException error(String message) {
		int pos = current().position;
		int line = 1, col = 1;
		for (int i = 0; i < pos && i < sql.length(); i++) {
			if (sql.charAt(i) == '\n') {
				line++;
				col = 1;
			} else {
				col++;
			}
		}
		return new ConfigException("MalformedSQL", Messages.format(
			"Malformed SQL Statement: {0} Line {1}, column {2} (position {3}).\r\nStatement:{4}",
			message, line, col, pos + 1, sql));
	}

	private static String describe(Token t) {
		return t.isEnd() ? "the end of the statement" : "'" + t.value + "'";
	}

	/**
	 * The SQL text of a constant: NULL, a number, or a quoted string.
	 */
	public static String toLiteral(SqlConstants value) {
		return toLiteral(value, null);
	}

	/**
	 * The SQL text of a constant; with a sink the value is passed as a parameter and its
	 * placeholder is returned instead.
	 */
	public static String toLiteral(SqlConstants value, ParameterSink sink) {
		if (value == null || value.getDataType() == DataType.NULL) {
			return "NULL";
		}
		if (sink != null) {
			return sink.add(value);
		}
		String s = value.getString((String) null);
		switch (value.getDataType()) {
		case NUMBER:
			return s;
		case BOOLEAN:
			return value.asBoolean(false) ? "TRUE" : "FALSE";
		default:
			return quote(s);
		}
	}

	/**
	 * A string literal: the text in single quotes, quotes inside doubled.
	 */
	public static String quote(String s) {
		return "'" + s.replace("'", "''") + "'";
	}

	private void tokenize() throws ConfigException {
		int n = sql.length();
		int i = 0;
		while (true) {
			while (i < n && Character.isWhitespace(sql.charAt(i))) {
				i++;
			}
			if (i >= n) {
				break;
			}
			char c = sql.charAt(i);
			char c1 = i + 1 < n ? sql.charAt(i + 1) : '\0';
			int start = i;
			if (c == '-' && c1 == '-') {
				while (i < n && sql.charAt(i) != '\n') {
					i++;
				}
			} else if (c == '/' && c1 == '*') {
				int end = sql.indexOf("*/", i + 2);
				if (end < 0) {
					throw tokenError(start, "Unterminated comment.");
				}
				if (i + 2 < n && sql.charAt(i + 2) == '!') {
					String body = sql.substring(i + 2, end);
					tokens.add(new Token(TokenType.Comment, body, sql.substring(i, end + 2), start, false));
				}
				i = end + 2;
			} else if (c == '\'' || ((c == 'N' || c == 'n') && c1 == '\'')) {
				if (c != '\'') {
					i++;
				}
				StringBuilder sb = new StringBuilder();
				i = readQuoted(i, '\'', sb, start);
				tokens.add(new Token(TokenType.Str, sb.toString(), sql.substring(start, i), start, false));
			} else if (c == '[' || c == '`' || c == '"') {
				StringBuilder sb = new StringBuilder();
				i = readQuoted(i, c == '[' ? ']' : c, sb, start);
				tokens.add(new Token(TokenType.Identifier, sb.toString(), sql.substring(start, i), start, true));
			} else if (Character.isDigit(c) || (c == '.' && Character.isDigit(c1))) {
				i = readNumber(i);
				String s = sql.substring(start, i);
				tokens.add(new Token(TokenType.Number, s, s, start, false));
			} else if (isWordStart(c)) {
				i++;
				while (i < n && isWordPart(sql.charAt(i))) {
					i++;
				}
				String s = sql.substring(start, i);
				tokens.add(new Token(TokenType.Identifier, s, s, start, false));
			} else if (c == '(' || c == ')') {
				String s = String.valueOf(c);
				tokens.add(new Token(c == '(' ? TokenType.Open : TokenType.Close, s, s, start, false));
				i++;
			} else {
				String s = String.valueOf(c);
				String two = sql.substring(i, Math.min(i + 2, n));
				if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=")
					|| two.equals("||") || two.equals(":=") || two.equals("==")) {
					s = two;
				}
				i += s.length();
				tokens.add(new Token(TokenType.Symbol, s, s, start, false));
			}
		}
		tokens.add(new Token(TokenType.End, "", "", n, false));
	}

	private int readQuoted(int i, char close, StringBuilder sb, int start) throws ConfigException {
		int n = sql.length();
		i++;
		while (true) {
			if (i >= n) {
				throw tokenError(start, "Unterminated quoted text.");
			}
			char c = sql.charAt(i);
			if (c == close) {
				if (i + 1 < n && sql.charAt(i + 1) == close) {
					sb.append(c);
					i += 2;
					continue;
				}
				return i + 1;
			}
			sb.append(c);
			i++;
		}
	}

	private int readNumber(int i) {
		int n = sql.length();
		while (i < n && Character.isDigit(sql.charAt(i))) {
			i++;
		}
		if (i < n && sql.charAt(i) == '.') {
			i++;
			while (i < n && Character.isDigit(sql.charAt(i))) {
				i++;
			}
		}
		if (i + 1 < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')) {
			int j = i + 1;
			if (sql.charAt(j) == '+' || sql.charAt(j) == '-') {
				j++;
			}
			if (j < n && Character.isDigit(sql.charAt(j))) {
				i = j;
				while (i < n && Character.isDigit(sql.charAt(i))) {
					i++;
				}
			}
		}
		return i;
	}

	private static boolean isWordStart(char c) {
		return Character.isLetter(c) || c == '_' || c == '@' || c == '#' || c == '$';
	}

	private static boolean isWordPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '#' || c == '$';
	}

	private ConfigException tokenError(int position, String message) {
		tokens.add(new Token(TokenType.End, "", "", position, false));
		index = tokens.size() - 1;
		return error(message);
	}
}
