package DordeNor;

/**
 * The context a statement is normalized and rewritten in: it answers the columns of the tables the
 * statement names.
 */
public abstract class Request {

	/**
	 * The columns of a table, in table order.
	 */
	public abstract ColumnDescriptor[] getColumnMetadata(String catalog, String schema, String table) throws Exception;
}
