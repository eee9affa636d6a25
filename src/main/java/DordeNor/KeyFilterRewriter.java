package DordeNor;

import java.util.Hashtable;

/**
 * Rewrites the columns of the WHERE clause of an UPDATE or DELETE to the key columns of its table as the table's
 * metadata names them, without a table qualifier. With keysOnly a condition on a column that is not a key of
 * the table is refused.
 */
class KeyFilterRewriter
{
	private final Hashtable<String, TableMeta> tableMetas;
	private final SqlSource table;
	private final boolean keysOnly;
	private boolean changed;

	KeyFilterRewriter(Hashtable<String, TableMeta> tableMetas, SqlSource table, boolean keysOnly)
	{
		this.tableMetas = tableMetas;
		this.table = table;
		this.keysOnly = keysOnly;
	}

	/**
	 * Rewrites the WHERE clause of the statement in place.
	 * @return whether a column of the WHERE clause was renamed
	 */
	boolean rewrite(Statement2 statement) throws Exception
	{
		changed = false;
		TableSource tree = statement.getQuery();
		TableMeta meta = tableMetas == null || table == null ? null : tableMetas.get(table.getName().toLowerCase());
		if (tree != null && meta != null)
			rewrite(tree.getFilter(), meta);
		if (changed)
			statement.setQuery(tree);
		return changed;
	}

	private void rewrite(Expression condition, TableMeta meta) throws Exception
	{
		if (condition instanceof BinaryFilter)
		{
			rewrite(((BinaryFilter) condition).getLeft(), meta);
			rewrite(((BinaryFilter) condition).getRight(), meta);
		}
		else if (condition instanceof WrapperFilter)
		{
			rewrite(((WrapperFilter) condition).getInner(), meta);
		}
		else if (condition instanceof ColumnFilter)
		{
			rewriteColumn(((ColumnFilter) condition).getLeft(), meta);
			rewriteColumn(((ColumnFilter) condition).getRight(), meta);
		}
	}

	private void rewriteColumn(Expression e, TableMeta meta) throws Exception
	{
		if (!(e instanceof NamedColumn))
			return;
		NamedColumn column = (NamedColumn) e;
		ColumnDescriptor described = meta.getColumn(column.getName());
		if (described == null)
			return;
		if (keysOnly && !described.isKey())
			throw ErrorFactory.create("ExecuteException", "The column [{0}] is not a key of the table [{1}]: the WHERE clause may name only key columns.",
				new Object[] { column.getName(), table.getName() });
		if (!described.getName().equals(column.getName()) || column.getTable() != null)
		{
			column.setName(described.getName());
			column.setTable(null);
			changed = true;
		}
	}
}
