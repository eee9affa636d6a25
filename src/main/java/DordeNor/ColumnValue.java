package DordeNor;

/**
 * A value given to a column by an operation, which can be mixed with another value given to the same column.
 */
public interface ColumnValue {

	/**
	 * This value mixed with another one (null when there is none), this one first.
	 */
	ColumnValue merge(ColumnValue other, PropagationPhase phase, OperationContext context) throws Exception;

	/**
	 * This value mixed with another one (null when there is none), the other one first.
	 */
	ColumnValue mergeReversed(ColumnValue other, PropagationPhase phase, OperationContext context) throws Exception;

	/**
	 * The final value the mixing gives in a phase.
	 */
	ColumnValue resolve(PropagationPhase phase) throws Exception;

	/**
	 * Tells the value the column and row it is in.
	 */
	void setRow(SqlSource column, int rowNumber) throws Exception;
}
