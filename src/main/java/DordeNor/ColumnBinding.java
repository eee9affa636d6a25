package DordeNor;

/**
 * What is known of a value before a query runs: the column it comes from, or the constant it is.
 * Functions take the bindings of their arguments and give the binding of their result.
 */
public interface ColumnBinding {

	/**
	 * The column the value comes from, or null for a constant.
	 */
	ColumnDescriptor getColumn();

	/**
	 * The constant the value is, or null for a column.
	 */
	SqlConstants getType();
}
