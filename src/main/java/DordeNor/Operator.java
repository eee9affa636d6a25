package DordeNor;

/**
 * The operators of comparisons and of arithmetic and string operations.
 */
public enum Operator {
	NONE(""),
	EQUAL("="),
	NOT_EQUAL("<>"),
	BIGGER(">"),
	BIGGER_EQUAL(">="),
	SMALLER("<"),
	SMALLER_EQUAL("<="),
	LIKE("LIKE"),
	IN("IN"),
	BETWEEN("BETWEEN"),
	IS("IS"),
	IS_NOT("IS NOT"),
	/** A condition that always holds. */
	TRUE("TRUE"),
	/** A condition that never holds. */
	FALSE("FALSE"),
	PLUS("+"),
	MINUS("-"),
	MULTIPLY("*"),
	DIVIDE("/"),
	MODULO("%"),
	CONCAT("||");

	private final String symbol;

	Operator(String symbol) {
		this.symbol = symbol;
	}

	/**
	 * The operator as written in SQL.
	 */
	public String getSymbol() {
		return symbol;
	}

	/**
	 * Whether the operator compares two values: = &lt;&gt; &gt; &gt;= &lt; &lt;=.
	 */
	public boolean isComparison() {
		return ordinal() >= EQUAL.ordinal() && ordinal() <= SMALLER_EQUAL.ordinal();
	}

	/**
	 * The comparison that holds when the operands are swapped: a &lt; b is b &gt; a.
	 */
	public Operator swap() {
		switch (this) {
		case BIGGER:
			return SMALLER;
		case BIGGER_EQUAL:
			return SMALLER_EQUAL;
		case SMALLER:
			return BIGGER;
		case SMALLER_EQUAL:
			return BIGGER_EQUAL;
		default:
			return this;
		}
	}

	/**
	 * The comparison that holds exactly when this one does not (for non-NULL operands).
	 */
	public Operator negate() {
		switch (this) {
		case EQUAL:
			return NOT_EQUAL;
		case NOT_EQUAL:
			return EQUAL;
		case BIGGER:
			return SMALLER_EQUAL;
		case BIGGER_EQUAL:
			return SMALLER;
		case SMALLER:
			return BIGGER_EQUAL;
		case SMALLER_EQUAL:
			return BIGGER;
		case IS:
			return IS_NOT;
		case IS_NOT:
			return IS;
		case TRUE:
			return FALSE;
		case FALSE:
			return TRUE;
		default:
			return null;
		}
	}

	/**
	 * The operator written with the given symbol, or null.
	 */
	public static Operator fromSymbol(String s) {
		if (s.equals("!=")) {
			return NOT_EQUAL;
		}
		if (s.equals("==")) {
			return EQUAL;
		}
		for (Operator op : values()) {
			if (op != NONE && op.symbol.equalsIgnoreCase(s)) {
				return op;
			}
		}
		return null;
	}
}
