package DordeNor;

import java.util.Hashtable;
import java.util.Map;

/**
 * Prepares the select list of a query for the resolution of its columns: * and table.* become the columns of
 * the tables, and the functions and constants of the list are kept by their label.
 */
public class SelectResolver implements FunctionResolver {

	private final ExecutionContext connection;
	private final Hashtable<String, FunctionEntry> functions = new Hashtable<String, FunctionEntry>();
	private final Hashtable<String, SqlConstants> constants = new Hashtable<String, SqlConstants>();
	private String sourceName;

	public SelectResolver(ExecutionContext connection) {
		this.connection = connection;
	}

	/**
	 * The table the columns without a table belong to.
	 */
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getSourceName() {
		return sourceName;
	}

	/**
	 * Expands the select list of the statement with the columns of its tables (by the lower-case name or alias
	 * of each table) and keeps its functions and constants.
	 */
	public void resolveQuery(Statement2 statement, Map tableMetas) throws Exception {
		TableSource query = statement == null ? null : statement.getTableSource();
		if (query == null) {
			return;
		}
		CloneableList<Column> expanded = new CloneableList<Column>();
		for (Column c : query.getColumns()) {
			if (c instanceof WildcardColumn) {
				expand((WildcardColumn) c, query, tableMetas, expanded);
			} else {
				expanded.add(c);
				keep(c, query);
			}
		}
		query.setColumns(expanded);
	}

	private void expand(WildcardColumn c, TableSource query, Map tableMetas, CloneableList<Column> expanded)
			throws ConfigException {
		String table = c.getTableName();
		if (tableMetas == null) {
			expanded.add(c);
			return;
		}
		java.util.List<SqlSource> sources = new java.util.ArrayList<SqlSource>();
		for (SqlSource s : query.getJoinedTables() == null ? new CloneableList<SqlSource>() : query.getJoinedTables()) {
			for (SqlSource t = s; t != null; t = t.getJoin() == null ? null : t.getJoin().getSource()) {
				sources.add(t);
			}
		}
		if (sources.isEmpty() && query.getTable() != null) {
			sources.add(query.getTable());
		}
		boolean found = false;
		for (SqlSource source : sources) {
			String alias = ConfigUtil.isNullOrEmpty(source.getAlias()) ? source.getName() : source.getAlias();
			if (alias == null || (table != null && !table.equalsIgnoreCase(alias) && !table.equalsIgnoreCase(source.getName()))) {
				continue;
			}
			TableMeta meta = (TableMeta) tableMetas.get(alias.toLowerCase());
			if (meta == null && source.getName() != null) {
				meta = (TableMeta) tableMetas.get(source.getName().toLowerCase());
			}
			if (meta == null) {
				continue;
			}
			found = true;
			for (int i = 0; i < meta.getColumnCount(); i++) {
				if (meta.isSelectable(i)) {
					expanded.add(new NamedColumn(new SqlSource(alias), meta.getColumnName(i)));
				}
			}
		}
		if (!found && table != null) {
			throw new ConfigException("SelectResolver", Messages.format("The table [{0}] is not in the query.", table));
		}
	}

	private void keep(Column c, TableSource query) throws Exception {
		if (c instanceof FunctionCall2) {
			FunctionLookup lookup = connection == null ? null : connection.lookup(query);
			ExpressionFunction f = lookup == null ? null
					: lookup.resolveFunction(c.getName(), 1);
			if (f != null) {
				functions.put(c.getAlias().toLowerCase(), new FunctionEntry(f, (FunctionCall2) c, lookup));
			}
		} else if (c.getInnerExpression() instanceof ExpressionWrapper && !c.isParameter()) {
			constants.put(c.getAlias().toLowerCase(), ((ExpressionWrapper) c.getInnerExpression()).getExpression());
		}
	}

	@Override
	public FunctionEntry lookup(String alias) throws ConfigException {
		return alias == null ? null : functions.get(alias.toLowerCase());
	}

	@Override
	public SqlConstants lookupConstant(String alias) throws ConfigException {
		return alias == null ? null : constants.get(alias.toLowerCase());
	}
}
