package DordeNor;

/**
 * Prepares the function calls of a query for the data source: the functions the driver lets the data source
 * evaluate (DriverOption.ServerSideFunctions) are passed to it under the name the driver declares them with.
 * A driver may set its own filter, a subclass, as DriverOption.CustomizedProviderFunctionFilter.
 */
class ProviderFunctionFilter {

	protected EbayConnectionBase connection;

	/**
	 * A filter of the class of a driver's filter, or null when the driver sets none.
	 */
	public static ProviderFunctionFilter copyOf(ProviderFunctionFilter template) throws Exception {
		return template == null ? null : template.getClass().getDeclaredConstructor().newInstance();
	}

	public void setConnection(EbayConnectionBase connection) {
		this.connection = connection;
	}

	/**
	 * Whether the query was changed.
	 */
	public boolean apply(Statement2 query) throws Exception {
		String[] serverFunctions = connection == null ? null : connection.getNamedValues(DriverOption.ServerSideFunctions);
		if (serverFunctions == null || serverFunctions.length == 0 || query.getTableSource() == null) {
			return false;
		}
		boolean changed = false;
		for (Column column : query.getTableSource().getColumns()) {
			changed |= apply(column, serverFunctions);
		}
		if (query.getSelect() instanceof Criteria) {
			changed |= apply(((Criteria) query.getSelect()).getWhere(), serverFunctions);
		}
		return changed;
	}

	private boolean apply(Expression e, String[] serverFunctions) {
		boolean changed = false;
		if (e instanceof FunctionCall2) {
			FunctionCall2 call = (FunctionCall2) e;
			int at = ConfigUtil.indexOf(serverFunctions, call.getName());
			if (at > -1 && !serverFunctions[at].equals(call.getName())) {
				call.setName(serverFunctions[at]);
				changed = true;
			}
			for (Expression arg : call.getArguments()) {
				changed |= apply(arg, serverFunctions);
			}
		} else if (e instanceof BinaryExpr) {
			changed |= apply(((BinaryExpr) e).getLeft(), serverFunctions);
			changed |= apply(((BinaryExpr) e).getRight(), serverFunctions);
		} else if (e instanceof BinaryFilter) {
			changed |= apply(((BinaryFilter) e).getLeft(), serverFunctions);
			changed |= apply(((BinaryFilter) e).getRight(), serverFunctions);
		} else if (e instanceof ColumnFilter) {
			changed |= apply(((ColumnFilter) e).getLeft(), serverFunctions);
			changed |= apply(((ColumnFilter) e).getRight(), serverFunctions);
		} else if (e instanceof Column) {
			changed |= apply(((Column) e).getInnerExpression(), serverFunctions);
		}
		return changed;
	}
}
