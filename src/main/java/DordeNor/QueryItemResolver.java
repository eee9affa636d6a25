/*
 * Exposes parts of a parsed statement as named read-only string properties, each formatted on
 * demand from the statement's table source. getProperty passes a name to resolveProperty, which
 * matches it case-insensitively against the key constants and formats the matching piece with a
 * provider factory; setProperty ignores writes. Unknown names, or names that don't fit the
 * statement's shape, resolve to an empty string.
 */
package DordeNor;

public class QueryItemResolver implements PropertySource
{
	/**
	 * Property names; resolveProperty compares them to the requested name ignoring case, so
	 * "orderby" and "Orderby" resolve alike.
	 */
	private static String queryKey = "Query";
	private static String selectColumnsKey = "SelectColumns";
	private static String tableKey = "Table";
	private static String isJoinKey = "Isjoin";
	private static String joinTableKey = "Jointable";
	private static String criteriaKey = "Criteria";
	private static String resolvedCriteriaKey = "ResolvedCriteria";
	private static String orderByKey = "Orderby";
	private static String groupByKey = "Groupby";
	private static String limitKey = "Limit";
	private static String offsetKey = "Offset";
	private static String insertSelectKey = "Insertselect";
	private static String updateSelectKey = "Updateselect";
	private static String upsertSelectKey = "Upsertselect";
	private static String deleteSelectKey = "Deleteselect";
	private static String bulkOperationColumnsKey = "Bulkoperationcolumns";
	private static String tempTableColumnsKey = "Temptablecolumns";
	private static String nullUpdatesKey = "Nullupdates";
	private static String schemaOnlyKey = "Isschemaonly";

	private Statement2 source;
	private ApiContext context;
	/**
	 * Only checked for the value 2, which makes Isschemaonly report True.
	 */
	private int mode;

	public QueryItemResolver(Statement2 source, ApiContext context, int mode)
	{
		this.source = source;
		this.context = context;
		this.mode = mode;
	}

	@Override
	public String getProperty(String name) throws ConfigException
	{
		// Any exception from resolution is rethrown as a ConfigException carrying the cause's
		// message and the cause, so callers see one checked type.
		try
		{
			return this.resolveProperty(name);
		}
		catch (Exception ex)
		{
			throw new ConfigException("ADOQueryItem", ApplicationException.messageOf(ex), ex);
		}
	}

	@Override
	public String setProperty(String name, String value) throws ConfigException
	{
		// Writes are not applied; the value is dropped and an empty string returned.
		return "";
	}

	@Override
	public String[] getPropertyNames()
	{
		// ResolvedCriteria is answered by resolveProperty but is not in this list.
		return new String[] {
			queryKey,
			selectColumnsKey,
			tableKey,
			isJoinKey,
			joinTableKey,
			criteriaKey,
			orderByKey,
			groupByKey,
			limitKey, 
			offsetKey,
			insertSelectKey,
			updateSelectKey,
			upsertSelectKey,
			deleteSelectKey,
			bulkOperationColumnsKey,
			tempTableColumnsKey,
			nullUpdatesKey,
			schemaOnlyKey
		};
	}
	
	@Override
	public String getName()
	{
		return "_query";
	}

	private String resolveProperty(String name) throws Exception
	{
		// Two formatters: reader1 uses default options, reader2 is a clone whose options get the
		// resolved flag set, and reader2 serves only ResolvedCriteria.
		CryptoProviderFactory reader1 = CryptoProviderFactory.createDefault();
		CryptoProviderFactory reader2 = reader1.clone();
		FormatOptions opt = reader2.getOptions();
		opt.setResolved(true);
		reader2.setOptions(opt);
		TableSource clause = this.source.getTableSource();

		// With no table source every name falls through to the empty string at the end.
		if (clause != null)
		{
			if (StringUtil.equalsIgnoreCase(queryKey, name))
			{
				if (this.source != null)
				{
					return this.source.getText();
				}
			}
			else if (StringUtil.equalsIgnoreCase(QueryItemResolver.selectColumnsKey, name))
			{
				return reader1.formatColumns(clause.getColumns());
			}
			else if (StringUtil.equalsIgnoreCase(QueryItemResolver.tableKey, name))
			{
				return reader1.formatSource(clause.getSource());
			}
			else if (StringUtil.equalsIgnoreCase(QueryItemResolver.isJoinKey, name))
			{
				// Returns the literal strings True or False rather than a boolean.
				return clause.getSource().isJoin() ? "True" : "False";
			}
			else if (StringUtil.equalsIgnoreCase(QueryItemResolver.joinTableKey, name))
			{
				// JoinTable yields the joined table only when the source is a join with a join
				// object; otherwise the branch falls through to empty.
				SqlSource from = clause.getSource();
				if (from.isJoin() && from.getJoin() != null)
				{
					return reader1.formatSource(from.getJoin().getTable());
				}
			}
			else if (StringUtil.equalsIgnoreCase(QueryItemResolver.criteriaKey, name))
			{
				// Criteria formats the filter with default options; ResolvedCriteria formats the
				// same filter with reader2.
				return reader1.formatCondition(clause.getFilter());
			}
			else if (StringUtil.equalsIgnoreCase(QueryItemResolver.resolvedCriteriaKey, name))
			{
				return reader2.formatCondition(clause.getFilter());
			}
			else if (StringUtil.equalsIgnoreCase(QueryItemResolver.orderByKey, name))
			{
				// OrderBy and GroupBy need a Criteria clause, Limit and Offset a SelectClause;
				// other clause types give an empty string.
				if (clause instanceof Criteria)
				{
					return reader1.formatOrderBy(((Criteria)clause).getOrderBy());
				}
			}
			else if (StringUtil.equalsIgnoreCase(QueryItemResolver.groupByKey, name))
			{
				if (clause instanceof Criteria)
				{
					return reader1.formatGroupBy(((Criteria)clause).getGroupBy());
				}
			}
			else if (StringUtil.equalsIgnoreCase(QueryItemResolver.limitKey, name))
			{
				if (clause instanceof SelectClause)
				{
					return reader1.formatValue(((SelectClause)clause).getLimit());
				}
			}
			else if (StringUtil.equalsIgnoreCase(QueryItemResolver.offsetKey, name))
			{
				if (clause instanceof SelectClause)
				{
					return reader1.formatValue(((SelectClause)clause).getOffset());
				}
			}
			else if (StringUtil.equalsIgnoreCase(QueryItemResolver.insertSelectKey, name))
			{
				// Each of the four select keys formats the whole statement only when the clause is
				// that statement type and has a select part, so Insertselect on an insert without
				// a select returns empty.
				if (clause instanceof InsertStatement && ((InsertStatement)clause).getSelect() != null)
				{
					return reader1.formatStatement(clause);
				}
			}
			else if (StringUtil.equalsIgnoreCase(QueryItemResolver.updateSelectKey, name))
			{
				if (clause instanceof UpdateStatement && ((UpdateStatement)clause).getSelect() != null)
				{
					return reader1.formatStatement(clause);
				}
			}
			else if (StringUtil.equalsIgnoreCase(QueryItemResolver.upsertSelectKey, name))
			{
				if (clause instanceof UpsertStatement && ((UpsertStatement)clause).getSelect() != null)
				{
					return reader1.formatStatement(clause);
				}
			}
			else if (StringUtil.equalsIgnoreCase(QueryItemResolver.deleteSelectKey, name))
			{
				if (clause instanceof DeleteStatement && ((DeleteStatement)clause).getSelect() != null)
				{
					return reader1.formatStatement(clause);
				}
			}
			else if (StringUtil.equalsIgnoreCase(QueryItemResolver.bulkOperationColumnsKey, name))
			{
				// Insert, update and upsert report the statement's own columns, while delete
				// reports the columns of its select.
				if (clause instanceof InsertStatement && ((InsertStatement)clause).getSelect() != null)
				{
					return reader1.formatColumns(clause.getColumns());
				}
				else if (clause instanceof UpdateStatement && ((UpdateStatement)clause).getSelect() != null)
				{
					return reader1.formatColumns(clause.getColumns());
				}
				else if (clause instanceof UpsertStatement && ((UpsertStatement)clause).getSelect() != null)
				{
					return reader1.formatColumns(clause.getColumns());
				}
				else if (clause instanceof DeleteStatement && ((DeleteStatement)clause).getSelect() != null)
				{
					return reader1.formatColumns(((DeleteStatement)clause).getSelect().getColumns());
				}
			}
			else if (StringUtil.equalsIgnoreCase(QueryItemResolver.tempTableColumnsKey, name))
			{
				// Unlike Bulkoperationcolumns, every statement type here reports its select's
				// columns.
				if (clause instanceof InsertStatement && ((InsertStatement)clause).getSelect() != null)
				{
					return reader1.formatColumns(((InsertStatement)clause).getSelect().getColumns());
				}
				else if (clause instanceof DeleteStatement && ((DeleteStatement)clause).getSelect() != null)
				{
					return reader1.formatColumns(((DeleteStatement)clause).getSelect().getColumns());
				}
				else if (clause instanceof UpdateStatement && ((UpdateStatement)clause).getSelect() != null)
				{
					return reader1.formatColumns(((UpdateStatement)clause).getSelect().getColumns());
				}
				else if (clause instanceof UpsertStatement && ((UpsertStatement)clause).getSelect() != null)
				{
					return reader1.formatColumns(((UpsertStatement)clause).getSelect().getColumns());
				}
			}	
			else if (StringUtil.equalsIgnoreCase(QueryItemResolver.nullUpdatesKey, name))			
			{
				// The column list comes from SqlGenerator for the clause, with no statement-type
				// checks as in the branches above.
				return (new SqlGenerator()).getParameterColumns(clause);
			}
			else if (StringUtil.equalsIgnoreCase(QueryItemResolver.schemaOnlyKey, name))			
			{
				return (this.mode == 2 ? "True" : "False");
			}			
		}

		// Reached for unknown names, a null table source, or a branch whose type checks failed.
		return "";
	}
}
