/*
 * Sits in front of a delegate QueryHandler and forwards most calls unchanged; with no delegate
 * they fall back to empty arrays, zero, true or null. execute first decides whether a request goes
 * straight to the delegate, is answered locally as a query without a table, or runs as a composite
 * query. Otherwise it rewrites a copy of the statement and sends that copy to the delegate. It
 * then builds table metadata from the returned column descriptors and resolves the original
 * statement's columns against it.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Forwards queries to the delegate handler and wraps the results so that
 * the statement's columns resolve against the returned column descriptors.
 */
public class QueryPassthroughHandler implements QueryHandler
{
	protected QueryHandler delegate;
	protected ExecutionContext options;
	/**
	 * Read once from the QueryPassthrough option. When set, requests of kind 1 go to the delegate
	 * unchanged, and queries without a table are not answered locally.
	 */
	private boolean passthrough;
	/**
	 * Taken from the delegate when there is one, so the rewriters that call getCache share the
	 * delegate's cache.
	 */
	private Cache cache;

	public QueryPassthroughHandler(Connection3 context, QueryHandler delegate)
	{
		this.options = (ExecutionContext)context;
		this.delegate = delegate;
		this.cache = (delegate == null ? new Cache(new CacheStore()) : delegate.getCache());
		this.passthrough = this.options.getOption("QueryPassthrough", false);
	}

	@Override
	public Cache getCache()
	{
		return this.cache;
	}

	@Override
	public boolean isEndOfData() throws Exception
	{
		if (this.delegate != null) return this.delegate.isEndOfData();
		else return true;
	}
	
	@Override
	public void setAutoCommit(boolean flag) throws Exception
	{
		if (this.delegate != null) this.delegate.setAutoCommit(flag);
	}
	
	@Override
	public void beginTransaction() throws Exception
	{
		if (this.delegate != null) this.delegate.beginTransaction();
	}

	@Override
	public void commit() throws Exception
	{
		if (this.delegate != null) this.delegate.commit();
	}
	
	@Override
	public void rollback() throws Exception
	{
		if (this.delegate != null) this.delegate.rollback();
	}
	
	@Override
	public int getUpdateCount() throws Exception
	{
		if (this.delegate != null) return this.delegate.getUpdateCount();
		else return 0;
	}
	
	@Override
	public void setFetchSize(int size) throws Exception
	{
		if (this.delegate != null) this.delegate.setFetchSize(size);
	}
	
	@Override
	public void clearWarnings() throws Exception { }
	
	@Override
	public Warning[] getWarningList() throws Exception
	{
		if (this.delegate != null) return this.delegate.getWarningList();
		else return new Warning[0];
	}
	
	@Override
	public NameValueSet[] getIndexes(String name) throws Exception
	{
		if (this.delegate != null) return this.delegate.getIndexes(name);
		else return new NameValueSet[0];
	}

	@Override
	public TableInfo[] getTables(String catalog, String schema, String table) throws Exception
	{
		if (this.delegate != null) return this.delegate.getTables(catalog, schema, table);
		else return new TableInfo[0];
	}

	@Override
	public TableInfo[] getTablePrivileges(String catalog, String schema, String table) throws Exception
	{
		if (this.delegate != null) return this.delegate.getTablePrivileges(catalog, schema, table);
		else return new TableInfo[0];
	}

	@Override
	public ColumnDescriptor[] getColumnsOf(String catalog, String schema, String table) throws Exception
	{
		if (this.delegate != null) return this.delegate.getColumnsOf(catalog, schema, table);
		else return new ColumnDescriptor[0];
	}

	@Override
	public KeyInfo[] getKeys(String catalog, String schema, String table) throws Exception
	{
		if (this.delegate != null) return this.delegate.getKeys(catalog, schema, table);
		else return new KeyInfo[0];
	}

	@Override
	public ProcedureInfo[] getProcedures(String catalog, String schema, String name) throws Exception
	{
		if (this.delegate != null) return this.delegate.getProcedures(catalog, schema, name);
		else return new ProcedureInfo[0];
	}

	@Override
	public FunctionInfo[] getFunctions(String catalog, String schema, String name) throws Exception
	{
		if (this.delegate != null) return this.delegate.getFunctions(catalog, schema, name);
		else return new FunctionInfo[0];
	}

	@Override
	public RecordSource executeSelect(ServiceRequest request) throws Exception
	{
		if (this.delegate != null) return this.delegate.executeSelect(request);
		else return null;
	}
	
	@Override
	public RecordSource execute(ServiceRequest request, ParameterList actionClassId, int flags) throws Exception
	{
        // Kind 1 requests skip all rewriting when passthrough is on or the table source is a
        // TableSourceQuery, but only if a delegate exists.
        if (request.getKind() == 1)
        {
    		if ((this.passthrough ||
    			(request.getConnection().getTableSource() instanceof TableSourceQuery)) && (this.delegate != null))
    		{
    			return this.delegate.execute(request, actionClassId, flags);
    		}
        }
		
		Statement2 command = request.getConnection();

		// Queries without a table are answered locally unless supported.
		if (!passthrough && !DriverSettings.GLOBAL.getNamedFlag(DriverOption.SupportNoTableQuery, false) &&
			command.getQuery() != null && command.getQuery().getTableName().equals(""))
		{
			return rewriteNoTableQuery(command);
		}
		
		// Composite queries are not rewritten; their result is described from the returned column
		// descriptors alone.
		if (command.getQuery() instanceof CompositeNode)
		{
			return executeOnSource(request, actionClassId, flags);
		}

		// With no query, copy stays the original statement and the request is sent on unchanged.
		Statement2 copy = command;
		if (command.getQuery() != null) 
		{
			copy = resolveAliases(command);
			
			// Describe requests skip applyDateFormat; other requests pass the configured source
			// date-time format to it.
			if (!ModeFlags.isDescribe(flags)) ItemCollector.applyDateFormat(copy, actionClassId, 
				DriverSettings.GLOBAL.getNamedValue(DriverOption.SourceDatetimeStringFormat, "yyyy-MM-dd'T'HH:mm:ss.fffzzz")); 

			// Process the copy instead.
			request = new ServiceRequest(copy, request.getKind(), request.getRequestId(), request.getName());
		}

		// Forward to the source:
		RecordSource source = null;
		if (this.delegate != null) source = this.delegate.execute(request, actionClassId, flags);
		// Rewrite result columns using result column's source type information:
		try
		{
			TableSource table = command.getTableSource();
			SqlSource sqlSource = null;
			if (table != null) sqlSource = table.getTable();
			if (sqlSource == null) sqlSource = new SqlSource("");
			// Without a query there is nothing to resolve, so the delegate's result is returned
			// unwrapped.
			if (command.getQuery() == null) return source;
			
			// Groups result columns into one TableMeta per table. A blank descriptor name falls
			// back to the statement's main table, and a name that matches a table in the source
			// takes that table's name. Each new meta is also stored under its InternalTableName
			// attribute. Keys are lower-case, so names that differ only in case share one meta.
			Hashtable tableMetas = new Hashtable();
			TableMeta meta;
			for (ColumnDescriptor col : source.getColumns())
			{
				String name = col.getName();
				if (ConfigUtil.isBlank(name)) name = sqlSource.getName();
				else
				{
					SqlSource t = table.findTable(name);
					if (t != null) name = t.getName();
				}
				
				String n = name.toLowerCase(); 
				if (tableMetas.containsKey(n))
				{
					meta = (TableMeta) tableMetas.get(n);
				}
				else
				{
					meta = new TableMeta();
					tableMetas.put(n, meta);
					String internal = col.getAttribute("InternalTableName");
					if (!ConfigUtil.isBlank(internal)) tableMetas.put(internal.toLowerCase(), meta);
				}
				meta.addColumn(col);
			}

			SelectResolver resolver = null;
			// If either the rewritten copy or the original needs fixing, the original is rebuilt
			// against the actual result; it is replaced only when the rebuilt statement differs.
			if (copy.getQuery() != null && copy.getQuery().needsFix() || (command.getQuery() != null && command.getQuery().needsFix()))
			{
				Statement2 fixed = RequestUtil.withResult(command, source);
				if (!fixed.equals(command)) command = fixed;
			}
			
			if (command.getTableSource() instanceof SelectClause)
			{
				// Replace cast columns by plain named columns.
				CloneableList list = command.getTableSource().getColumns();
				for (int i = 0; i < list.size(); i++)
				{
					Column col = (Column) list.get(i);
					if (col instanceof CastExpr)
					{
						list.set(i, new NamedColumn(col.getQualifier()));
					}
				}
			}
			
			// Resolution runs on the original statement, possibly rebuilt above, and not on the
			// copy that was sent to the delegate.
			resolver = new SelectResolver(this.options);
			resolver.resolveQuery(command, tableMetas);

			// Use column resolver to fix column names using column descriptors:
			QueryColumnResolver columnResolver = new QueryColumnResolver(this.options, resolver, 
				sqlSource.getCatalogName(), sqlSource.getAlias(), sqlSource.getName(), tableMetas);
			command.getTableSource().accept(columnResolver);
			return new WrapperResultSet(source, command.getTableSource(), this.options, 
				options.getNamedFlag(DriverOption.SourceResolvesAliases, false));
		}
		catch (Exception e)
		{
			// On any failure the delegate's result is closed before the exception is rethrown; an
			// error from close itself is dropped.
			if (source != null)
			{
				try { source.close(); } catch (Exception ex) { /* ignore */ }
			}
			throw e;
		}
	}

	@Override
	public void reset() throws Exception
	{
		if (this.delegate != null) this.delegate.reset();
	}
	
	@Override
	public void lockTables() throws Exception
	{
		if (this.delegate != null) this.delegate.lockTables();
	}
	
	@Override
	public void unlockTables() throws Exception
	{
		if (this.delegate != null) this.delegate.unlockTables();
	}

	@Override
	public QueryHandler getNext() throws Exception { return this.delegate; }
	
	@Override
	public void finish() throws Exception
	{
		if (this.delegate != null) this.delegate.finish();
	}
	
	/**
	 * Applies the alias, subquery, function and table alias rewriters to a copy
	 * of the statement; returns the original if none of them changed it.
	 */
	public Statement2 resolveAliases(Statement2 command) throws Exception
	{
		Statement2 copy = (Statement2) command.clone();
		FunctionLookup lookup = options.lookup(copy == null ? null : copy.getTableSource());
		AliasRewriter rw = new AliasRewriter(copy.getQuery().getColumns());
		SubqueryRewriter w = new SubqueryRewriter(copy, getCache());
		FunctionRewriter fw = new FunctionRewriter(lookup, copy);
		TableAliasRewriter aliasRewriter = new TableAliasRewriter(copy, getCache(), options);
		try
		{
			// All four rewriters work on the same copy in this order, each seeing the changes made
			// before it. The copy is normalised with FixUniqueAlias only when at least one of them
			// reports a change.
			boolean rw1 = rw.rewriteRequest(copy);
			boolean rw2 = w.rewriteRequest(copy);
			boolean rw3 = fw.rewriteRequest(copy);
			boolean rw4 = aliasRewriter.rewriteRequest(copy);
			if (!rw1 && !rw2 && !rw3 && !rw4) return command;
			
			ExprContext ctx = new ExprContext();
			ctx.set(AliasOption.FixUniqueAlias, Boolean.valueOf(true));
			copy.rewriteWith(ctx.build(), null);
		}
		catch (Exception ex)
		{
			// Any failure from the rewriters or from normalisation is wrapped in a
			// ServiceException tagged FuncAliasContext.
			throw new ServiceException("FuncAliasContext", ConfigUtil.errorSummary(ex), ex);
		}
		return copy;
	}

	/**
	 * Returns null when the statement, its table source or its column list is null. Every selected
	 * column must pass hasResolvableTables, or a Core error is raised. The resolvers then run
	 * without table metadata and with source name Disable.
	 */
	public WrapperResultSet rewriteNoTableQuery(Statement2 command) throws Exception
	{
		// Answer the query from a single row holding X = 'X'.
		if (command == null || command.getTableSource() == null || command.getTableSource().getColumns() == null)
		{
			return null;
		}
		for (Column col : command.getTableSource().getColumns())
		{
			if (!hasResolvableTables(col))
			{
				throw Messages.error("Core", Messages.format("The table name is not specified."), new Object[0]);
			}
		}
		ArrayList list = new ArrayList();
		ConfigSource row = RowSetFactory.createRowSet();
		row.set("X", "X");
		list.add(row);
		SelectResolver resolver = new SelectResolver(this.options);
		resolver.setSourceName("Disable");
		resolver.resolveQuery(command, null);
		QueryColumnResolver columnResolver = new QueryColumnResolver(this.options, resolver, null, null, null, null);
		command.getTableSource().accept(columnResolver);
		return new WrapperResultSet(new QueryResultSet(list, command.getTableSource(), options, null), command.getTableSource(), options);
	}

	/**
	 * Runs the request on the delegate and describes the result by a table
	 * source built from the returned column descriptors.
	 */
	private RecordSource executeOnSource(ServiceRequest request, ParameterList actionClassId, int flags) throws Exception
	{
		RecordSource source = null;
		Statement2 command = request.getConnection();
		if (this.delegate != null) source = this.delegate.execute(request, actionClassId, flags);
		CloneableList columns = new CloneableList<>();
		for (ColumnDescriptor col : source.getColumns())
		{
			// Each descriptor becomes a named column bound to that descriptor and qualified by its
			// catalog, schema and name.
			Column column = new NamedColumn(new SqlSource(col.getCatalogName(), col.getSchemaName(), col.getName()), col.getColumnName(), col.getDataType());
			column.setBinding(new ResultColumn(col));
			columns.add(column);
		}
		TableSource tableSource = new Criteria((ApiContext) null);
		tableSource.setColumns(columns);
		SqlSource sqlSource = command.getTableSource().getTable();
		// The catalog is dropped; only the schema and table name of the statement's table are
		// kept.
		tableSource.setTable(new SqlSource(null, sqlSource.getSchemaName(), sqlSource.getTableName()));
		// Passes true here where execute passes the SourceResolvesAliases option.
		return new WrapperResultSet(source, tableSource, this.options, true);
	}

	/**
	 * True for a column whose inner expression is a literal wrapper and that is not a parameter. A
	 * function call is also true when all of its Column arguments pass this test recursively;
	 * arguments that are not Columns are not checked. Anything else, such as a plain column
	 * reference, yields false.
	 */
	private boolean hasResolvableTables(Column col)
	{
		if (col.getInnerExpression() instanceof ExpressionWrapper && !col.isParameter())
		{
			return true;
		}
		if (col instanceof FunctionCall2)
		{
			for (Expression item : ((FunctionCall2) col).getArguments())
			{
				if (item instanceof Column && !hasResolvableTables((Column) item))
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}
}
