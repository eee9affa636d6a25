package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Qualifies the columns a query over several tables names without a table by the alias of the one table that
 * has them, so that each column reaches the data source with its table. The columns of the tables are read
 * from the connection once and kept in the cache the handlers of the chain share.
 */
class TableAliasRewriter extends QueryRewriter {

	private final Cache cache;
	private final ExecutionContext connection;
	private List<SqlSource> sources;

	TableAliasRewriter(Statement2 statement, Cache cache, ExecutionContext connection) {
		this.cache = cache;
		this.connection = connection;
	}

	@Override
	public boolean rewriteRequest(Statement2 request) throws Exception {
		sources = new ArrayList<SqlSource>();
		if (request.getQuery() instanceof Criteria) {
			for (SqlSource s : ((Criteria) request.getQuery()).getJoins()) {
				for (SqlSource t = s; t != null; t = t.getJoin() == null ? null : t.getJoin().getSource()) {
					if (t.getName() != null && !t.isSubQuery()) {
						sources.add(t);
					}
				}
			}
		}
		return sources.size() > 1 && super.rewriteRequest(request);
	}

	@Override
	protected Column rewriteExpression(Column expression) throws Exception {
		if (!(expression instanceof NamedColumn) || expression.getTable() != null || expression.getInnerExpression() != null
				|| scopeStack.size() > 1) {
			return super.rewriteExpression(expression);
		}
		SqlSource owner = null;
		for (SqlSource s : sources) {
			if (hasColumn(s, expression.getName())) {
				if (owner != null) {
					return expression;
				}
				owner = s;
			}
		}
		if (owner == null) {
			return expression;
		}
		Column qualified = (Column) expression.clone();
		qualified.setTable(new SqlSource(ConfigUtil.isNullOrEmpty(owner.getAlias()) ? owner.getName() : owner.getAlias()));
		return qualified;
	}

	private boolean hasColumn(SqlSource table, String column) throws Exception {
		String key = "columns:" + table.getCatalog() + "." + table.getSchema() + "." + table.getName();
		ColumnDescriptor[] columns = (ColumnDescriptor[]) cache.get(key);
		if (columns == null) {
			columns = connection.getTableColumns(table.getCatalog(), table.getSchema(), table.getName());
			cache.put(key, columns);
		}
		for (ColumnDescriptor c : columns) {
			if (ConfigUtil.equalsIgnoreCase(c.getName(), column)) {
				return true;
			}
		}
		return false;
	}
}
