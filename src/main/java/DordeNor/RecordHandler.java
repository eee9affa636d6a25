package DordeNor;

/**
 * Receives the fields and values of a record and tells the names of its columns.
 */
abstract class RecordHandler {

	public abstract void addRecord(Field field);

	/**
	 * The names of the columns of the record, in their order.
	 */
	public abstract String[] getColumnNames() throws Exception;

	/**
	 * Gives the last field received its value.
	 */
	public abstract void addValue(String value) throws Exception;

	public abstract Field findField(String name);

	/**
	 * The names of the fields this handler received.
	 */
	public abstract String[] getNames() throws Exception;

	public abstract void setFilter(Filter filter);

	/**
	 * Forgets the field at a path.
	 */
	public abstract void remove(String pathspec);

	public abstract Filter getFilter(String pathspec);
}
