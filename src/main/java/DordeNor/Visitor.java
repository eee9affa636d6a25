package DordeNor;

/**
 * Walks the parts of a statement: it is told the statement, then each table,
 * each select column and each condition.
 */
public interface Visitor {
	void setContext(TableSource context) throws Exception;

	void visitTableName(SqlSource table) throws Exception;

	void visitColumn(Column column) throws Exception;

	/**
	 * A condition of the statement (WHERE, HAVING, ON).
	 */
	void visitSort(AbstractRowSource condition) throws Exception;
}
