/*
 * Rewrites a COALESCE call into a CASE call with the same alias, pairing each argument but the
 * last with an "IS NOT NULL" test and ending with the last argument.
 */
package DordeNor;

final class CoalesceRewriter implements ColumnExpressionResolver {

	private static final String FUNCTION_NAME = "COALESCE";
	
	// Rewrites COALESCE(a, b, ..., z) as a CASE over "IS NOT NULL" checks
	@Override
	public Expression resolveExpression(final Column col)
		throws Exception {
		if(!ConfigUtil.sameText(FUNCTION_NAME, col.getName()))
			return col;
		
		// The argument list starts with a null entry, so COALESCE(a, b, c) becomes CASE over
		// [null, a IS NOT NULL, a, b IS NOT NULL, b, c].
		final CloneableList args = new CloneableList();
		args.add(null);
		FunctionCall2 fc = (FunctionCall2)col;
		for(int i=0; i < fc.getArguments().size() - 1; i++) {
			Expression item = fc.getArguments().get(i);
			args.add(new ColumnFilter(item, Operator.IS_NOT, new ExpressionWrapper(SqlConstants.nullValue())));
			args.add(item);
		}
		args.add(fc.getArguments().get(fc.getArguments().size() - 1));
		
		if(fc.hasAlias())
			return new FunctionCall2("CASE", fc.getAlias(), args);
		else
			return new FunctionCall2("CASE", args);
	}

	@Override
	public boolean isResolvable(final Column col) {
		// Only COALESCE calls with at least two arguments qualify, which also makes the cast in
		// resolveExpression hold.
		if(!(col instanceof FunctionCall2))
			return false;
		
		FunctionCall2 fc = (FunctionCall2)col;
		
		return (ConfigUtil.sameText(FUNCTION_NAME, fc.getName()) && fc.getArguments().size() > 1);
	}
}
