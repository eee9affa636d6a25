package DordeNor;

/**
 * One token of a SQL statement.
 */
public class Token {
	/** The separator of the parts of a qualified name. */
	public static final Token SEPARATOR = new Token(TokenType.Symbol, ".", ".", -1, false);

	/** The text of the token: a name without its quotes, a string without its quotes and escapes. */
	public String text;

	/** The token as written in the statement. */
	public String value;

	public TokenType type;

	/** The offset of the token in the statement text. */
	public int position;

	/** Whether the token is a quoted name ([name], `name` or "name"). */
	public boolean quoted;

	protected Token() {
	}

	public Token(TokenType type, String text, String value, int position, boolean quoted) {
		this.type = type;
		this.text = text;
		this.value = value;
		this.position = position;
		this.quoted = quoted;
	}

	/**
	 * Whether the token is a word (keyword, name or variable).
	 */
	public boolean isWord() {
		return type == TokenType.Identifier;
	}

	/**
	 * Whether the token is a word that is not quoted, so that it may be a keyword.
	 */
	public boolean isKeyword() {
		return type == TokenType.Identifier && !quoted;
	}

	public boolean isEnd() {
		return type == TokenType.End;
	}

	/**
	 * Whether the token is the given keyword or symbol, ignoring case. Quoted names and
	 * string literals never equal a keyword.
	 */
	public boolean equals(String s) {
		if (s == null || text == null || quoted || type == TokenType.Str || type == TokenType.End) {
			return false;
		}
		return text.equalsIgnoreCase(s);
	}

	@Override
	public String toString() {
		return type == TokenType.End ? "<end of statement>" : value;
	}
}
