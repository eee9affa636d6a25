package DordeNor;

/**
 * The kinds of join between two sources of a FROM clause.
 */
public enum JoinType {
	INNER("JOIN"),
	LEFT("LEFT OUTER JOIN"),
	RIGHT("RIGHT OUTER JOIN"),
	FULL("FULL OUTER JOIN"),
	CROSS("CROSS JOIN"),
	NATURAL("NATURAL JOIN"),
	/** Sources listed with commas: FROM a, b. */
	COMMA(",");

	private final String text;

	JoinType(String text) {
		this.text = text;
	}

	/**
	 * The join as written in SQL.
	 */
	public String getText() {
		return text;
	}
}
