package DordeNor;

/**
 * The views a source defines: their names, their columns, and the query a reference to one of them stands for.
 */
abstract class ViewCatalog {

	/**
	 * The names of the views (tableType: the kind of tables asked for, VIEWS).
	 */
	public abstract String[] getViewNames(String tableType) throws Exception;

	/**
	 * The columns of a view, or null when the catalog has no such view.
	 */
	public abstract ColumnDescriptor[] getViewColumns(String viewName) throws Exception;

	/**
	 * The source a reference to a view stands for (its query under the reference's alias); the source itself
	 * when it is not one of the views.
	 */
	public abstract SqlSource resolveView(SqlSource source) throws Exception;
}
