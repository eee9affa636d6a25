/*
 * Abstract base for a statement's table-level state: the primary table, its alias, joined tables,
 * names and expression wrappers, plus column and table lookup built on getColumns. Columns, filter
 * and group by are empty or no-ops here, so subclasses supply them by overriding getColumns,
 * getFilter and setFilter. Helpers such as findColumn, getKeys, addFilter and needsFix then work
 * through those overrides. toString renders the statement through the default provider.
 */
package DordeNor;

public abstract class TableSource
	implements Identifiable, Serializable2
{
	protected ApiContext context;

	protected CloneableList<String> names = new CloneableList<String>();

	protected SqlSource table;

	protected String alias;

	protected CloneableList<ExpressionWrapper> expressions =
		new CloneableList<ExpressionWrapper>();

	/**
	 * Read by getIndex and not carried over by copyFrom.
	 */
	protected int index = 0;
	
	/**
	 * Null until setJoinedTables is called; copyFrom shares the same list instead of copying it.
	 */
	protected CloneableList<SqlSource> joinedTables = null;

	protected TableSource(ApiContext context)
	{
		this.context = context;
	}

    @Override
    public abstract void accept(Visitor visitor)
        throws Exception;

    public ApiContext getContext()
	{
		return context;
	}

	public SqlSource getTable()
	{
		return table;
	}

	/**
	 * The table of the statement; for a query the first source of FROM.
	 */
	public SqlSource getSource()
	{
		return getTable();
	}

	/**
	 * The WHERE condition of the statement.
	 */
	public AbstractRowSource getCondition()
	{
		return getFilter();
	}

	public void setCondition(AbstractRowSource condition)
	{
		setFilter(condition);
	}

	/**
	 * The statement written as SQL by the default writer.
	 */
	public String getSql()
	{
		return toString();
	}

	/**
	 * The name of the statement's table, or null.
	 */
	public String getName()
	{
		return table == null ? null : table.getName();
	}

	public CloneableList<String> getNames()
	{
		return names;
	}

	public CloneableList<Column> getColumns()
	{
		// The base returns a fresh empty list on each call, so lookups find nothing unless a
		// subclass overrides this.
		return new CloneableList<Column>();
	}

	public void setColumns(CloneableList<Column> columns)
	{ 
	}
	
	public void setJoinedTables(CloneableList<SqlSource> tables)
	{
		this.joinedTables = tables;
	}
	
	public CloneableList<SqlSource> getJoinedTables()
	{
		return this.joinedTables;
	}

	/**
	 * The base has no filter; addFilter depends on subclasses overriding both getFilter and
	 * setFilter.
	 */
	public AbstractRowSource getFilter()
	{
		return null;
	}

	public void setFilter(AbstractRowSource filter)
	{
	}

	public void setGroupBy(AbstractRowSource groupBy)
	{
	}

	public CloneableList<Column> findColumns(String tableName, String columnName)
	{
		CloneableList<Column> results = new CloneableList<Column>();
		CloneableList<Column> columns = getColumns();
		if (columns != null)
		{
			for (Column column : columns)
			{
				// Keeps columns of tableName, columns whose alias is columnName, or columns
				// meeting both; with both arguments null nothing matches. E.g. ("t", "id") keeps
				// only columns that belong to t and whose alias equals id ignoring case.
				boolean isTrue = false;
				if (tableName != null)
				{
					isTrue |= column.belongsTo(tableName);
				}
				if (columnName != null)
				{
					isTrue = (tableName == null || isTrue) && columnName.equalsIgnoreCase(column.getAlias());
				}
				if (isTrue)
				{
					results.add(column);
				}
			}
		}
		return results;
	}

	public Column findColumn(String tableName, String columnName)
	{
		if (columnName == null)
		{
			return null;
		}
		SqlSource tableRef = null;
		if (tableName != null && tableName.length() > 0)
		{
			tableRef = findTable(tableName);
			// A derived table is searched in its own source, with no table qualifier.
			if (tableRef != null && tableRef.isDerived())
			{
				return tableRef.getSource().findColumn(null, columnName);
			}
		}
		CloneableList<Column> columns = getColumns();
		for (int i = 0; i < columns.size(); i++)
		{
			Column column = columns.get(i);
			String columnAlias = column.getName();
			String cn = column.getAlias();
			SqlSource tr = column.getTableRef();
			boolean isTrue = true;
			if (tableRef != null)
			{
				String refName = tableRef.getName();
				String refId = tableRef.getAlias();

				// A column without a table reference always passes the table check, and so does
				// every column when the qualifier names no known table.
				if (tr != null)
				{
					// The column's table is accepted when its name or alias equals the given
					// qualifier, the found table's name or the found table's alias.
					if (tableName.equals(tr.getName()) ||
						tableName.equals(tr.getAlias()))
					{
						isTrue = true;
					}
					else if (refName != null && (refName.equals(tr.getName()) ||
						refName.equals(tr.getAlias())))
					{
						isTrue = true;
					}
					else if (refId.equals(tr.getName()) ||
						refId.equals(tr.getAlias()))
					{
						isTrue = true;
					}
					else
					{
						isTrue = false;
					}
				}
			}
			if (isTrue)
			{
				// Named columns match on name or alias, other columns only on alias; the first
				// match in column order wins.
				if (column instanceof NamedColumn)
				{
					if (columnName.equalsIgnoreCase(columnAlias) ||
						columnName.equalsIgnoreCase(cn))
					{
						return column;
					}
				}
				else
				{
					if (columnName.equalsIgnoreCase(cn))
					{
						return column;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Try and look for table alias
	 * @param tableName table name or alias
	 * @return Name of the matching table, or the given name if no table matches
	 */
	public String resolveName(final String tableName)
	{
		String strResult = tableName;
		SqlSource table = findTable(tableName);
		if (table != null)
		{
			// A table with no source resolves to its own name; one backed by a source resolves
			// recursively through that source's table, following a chain of derived tables to its
			// end.
			if (table.getSource() == null)
			{
				strResult = table.getName();
			}
			else
			{
				SqlSource table2 = table.getSource().getTable();
				if (table2 != null)
				{
					strResult = table.getSource().resolveName(table2.getName());
				}
			}
		}
		return strResult;
	}

	public SqlSource findTable(String tableOrAliasName)
	{
		SqlSource result = null;

		SqlSource tr = getTable();
		// Alias is tried before name, both ignoring case. A null name returns the table itself,
		// and a null table returns null.
		if (tr != null && tableOrAliasName != null)
		{
			if (StringUtil.equalsIgnoreCase(tableOrAliasName, tr.getAlias()))
			{
				result = tr;
			}
			else if (StringUtil.equalsIgnoreCase(tableOrAliasName, tr.getName()))
			{
				result = tr;
			}
		}
		else
		{
			result = tr;
		}

		return result;
	}

	/**
	 * The names of the statement's columns: for a query the names of its result columns.
	 */
	public CloneableList<String> getKeys()
	{
		CloneableList<String> keys = new CloneableList<String>();
		for (Column column : getColumns())
		{
			keys.add(column.getAlias());
		}
		return keys;
	}

	public CloneableList<String> getColumnNames()
	{
		CloneableList<String> result = new CloneableList<String>();

		CloneableList<Column> columns = getColumns();
		for (Column column : columns)
		{
			result.add(column.getName());
		}

		return result;
	}

	public CloneableList<ExpressionWrapper> getExpressions()
	{
		return expressions;
	}

	/**
	 * The parameters and variables the statement reads.
	 */
	public CloneableList<ExpressionWrapper> getFields()
	{
		return expressions;
	}

	public int getIndex()
	{
		return index;
	}

	public String getDisplayName()
	{
		// Alias wins, then the base table's name, then an empty string.
		if (Strings.hasText(alias))
		{
			return alias;
		}
		else if (getTable() != null)
		{
			SqlSource fullTable = getTable().getBaseTable();
			if (fullTable != null && fullTable.getName() != null)
			{
				return fullTable.getName();
			}
		}
		return "";
	}

	public void setTable(SqlSource t)
	{
		table = t;
	}

	public void setAlias(String alias)
	{
		this.alias = alias;
	}

	public boolean isWrapped()
	{
		return false;
	}

	@Override
	public abstract Object clone();

	protected void copyFrom(TableSource other)
	{
		this.context = other.context;
		// names is cloned and expressions becomes a new list of the same elements, while context,
		// alias, table and joinedTables are shared with other.
		this.names = other.names == null ? null : (CloneableList<String>)other.names.clone();
		this.alias = other.alias;
		this.table = other.table;
		this.joinedTables = other.joinedTables;
		if (other.expressions == null)
		{
			expressions = null;
		}
		else
		{
			expressions = new CloneableList<ExpressionWrapper>();
			for(ExpressionWrapper e : other.expressions)
			{
				expressions.add(e);
			}
		}
	}

	@Override
	public String toString()
	{
		try
		{
			CryptoProviderFactory cg = CryptoProviderFactory.createDefault();
			
			cg.setTableSource(this);
			return cg.describe();
		}
		catch (Exception ex)
		{
			// Rendering failures come back as the error message instead of an exception.
			return StringUtil.getErrorMessage(ex);
		}
	}

	/**
	 * The name of the table of the statement, or an empty text when it has none.
	 */
	public String getTableName() {
		return table == null || table.getName() == null ? "" : table.getName();
	}

	/**
	 * Adds a condition to the WHERE clause, joined with AND to the conditions already there.
	 */
	public void addFilter(AbstractRowSource condition) {
		if (condition == null) {
			return;
		}
		AbstractRowSource current = getFilter();
		// With an existing filter a and new condition b the filter becomes a AND b; a null
		// condition leaves it unchanged.
		setFilter(current == null ? condition : new BinaryFilter(current, LogicalOperator.And, condition));
	}

	/**
	 * Whether the select list holds values computed from columns (function calls, operations), which the data
	 * source may give itself in its result.
	 */
	public boolean needsFix() {
		for (Column c : getColumns()) {
			// True on the first function call or computed expression in the select list.
			if (c instanceof FunctionCall2 || c instanceof ColumnExpression) {
				return true;
			}
		}
		return false;
	}
}
