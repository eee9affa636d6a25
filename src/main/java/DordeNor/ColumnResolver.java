package DordeNor;

/**
 * Checks that the columns of a query name its sources: every table qualifier is the alias or
 * name of a source of the query, or of a query it is nested in.
 */
public class ColumnResolver implements Visitor {
	private final Criteria query;
	private final Request context;
	private Exception error;

	public ColumnResolver(Criteria query, Request context) {
		this.query = query;
		this.context = context;
	}

	/**
	 * Checks the statement; the first fault found is kept as the error.
	 */
	public void process(Statement2 statement) {
		error = null;
		try {
			statement.getQuery().accept(this);
		} catch (Exception ex) {
			error = ex;
		}
	}

	public Exception getError() {
		return error;
	}

	@Override
	public void setContext(TableSource context) {
	}

	@Override
	public void visitTableName(SqlSource table) {
	}

	@Override
	public void visitColumn(Column column) throws Exception {
		check(column);
	}

	@Override
	public void visitSort(AbstractRowSource condition) throws Exception {
		if (condition instanceof ColumnFilter) {
			ColumnFilter f = (ColumnFilter) condition;
			check(f.getLeft());
			check(f.getRight());
		}
	}

	private void check(Expression e) throws ConfigException {
		if (!(e instanceof Column) || e instanceof WildcardColumn && ((Column) e).getQualifier() == null) {
			return;
		}
		String qualifier = ((Column) e).getQualifier();
		if (qualifier == null || query.findTable(qualifier) != null) {
			return;
		}
		for (SqlSource s : DependencyFinder.findSources(query, new DependencyContext(true))) {
			if (qualifier.equalsIgnoreCase(s.getAlias()) || qualifier.equalsIgnoreCase(s.getName())) {
				return;
			}
		}
		throw new ConfigException("ColumnResolver", Messages.format("The table or alias '{0}' of the column '{1}' is not in the query.",
			qualifier, ((Column) e).getName()));
	}
}
