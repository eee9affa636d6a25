package DordeNor;

/**
 * What a range constraint constrains: a column of a table, all of its columns, or a condition.
 */
interface Target {

	/**
	 * Whether the target can be written as a plain filter expression.
	 */
	boolean isSimple();

	/**
	 * The condition the target stands for, or null.
	 */
	Expression getCondition();

	boolean isAllColumns();

	String getTableName();

	String getAlias();

	int compareWith(ComparableTarget other);
}
