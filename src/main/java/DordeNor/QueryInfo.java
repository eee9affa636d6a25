package DordeNor;

/**
 * How a dialect writes a parameter in a statement: a text in which {0} stands for the
 * parameter's name, such as @{0} or :{0}; empty for a bare ?.
 */
public final class QueryInfo {
	private final String text;

	public QueryInfo(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
