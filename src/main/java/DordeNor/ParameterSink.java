package DordeNor;

/**
 * Collects the values written as parameters of a generated statement.
 */
public interface ParameterSink {
	/**
	 * Adds a value.
	 * @return the placeholder that stands for it in the statement text
	 */
	String add(SqlConstants value);

	/**
	 * A sink that writes the values it is given as @p1, @p2 ... and keeps them in that order.
	 */
	static ParameterSink numbered() {
		return new ParameterSink() {
			private final CloneableList<SqlConstants> values = new CloneableList<SqlConstants>();

			@Override
			public String add(SqlConstants value) {
				values.add(value);
				return "@p" + values.size();
			}
		};
	}
}
