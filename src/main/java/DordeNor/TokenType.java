package DordeNor;

/**
 * The kinds of token the SQL tokenizer produces.
 */
public enum TokenType {
	/** A word: keyword, name, quoted name, variable or parameter. */
	Identifier,
	/** An opening parenthesis. */
	Open,
	/** A closing parenthesis. */
	Close,
	/** A quoted string literal. */
	Str,
	/** A numeric literal. */
	Number,
	/** An operator or other punctuation: = &lt;&gt; + - * / , . ; ? */
	Symbol,
	/** A comment kept in the token stream (MySQL executable comment). */
	Comment,
	/** The end of the statement text. */
	End
}
