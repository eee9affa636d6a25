package DordeNor;

/**
 * A parameter of a query: see {@link Parameter}.
 */
public class QueryParameter extends Parameter {

	public QueryParameter(String name, int type, Object value) {
		super(name, type, value);
	}

	public QueryParameter(String name, Object value) {
		super(name, value);
	}
}
