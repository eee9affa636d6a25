package DordeNor;

/**
 * Holds tables of rows in memory.
 */
public interface TableStore {

	/**
	 * The table of a name, or null.
	 */
	ColumnNameIndex findTable(SqlSource table) throws Exception;
}
