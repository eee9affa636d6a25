package DordeNor;

/**
 * A column of a transformed result whose value is computed from the current row of the original result.
 */
interface ComputedColumn {

	/**
	 * Whether the column computes typed values (see {@link #getValue}) rather than text.
	 */
	boolean isTyped();

	/**
	 * The typed value for the current row, in the java.sql.Types type given.
	 */
	Object getValue(RecordSource row, int sqlType) throws Exception;

	/**
	 * The value for the current row, as text.
	 */
	String evaluate(RecordSource row) throws Exception;

	ColumnDescriptor describe() throws Exception;
}
