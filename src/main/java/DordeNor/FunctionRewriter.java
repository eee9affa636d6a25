package DordeNor;

/**
 * Rewrites the calls of functions the engine does not know into calls it knows: COALESCE into CASE,
 * TIMESTAMP into CAST and LENGTH into OCTET_LENGTH.
 */
class FunctionRewriter extends QueryRewriter {

	private static final ColumnExpressionResolver[] RESOLVERS = { new CoalesceRewriter(), new TimestampRewriteRule(),
			new LengthFunction() };

	private final FunctionLookup lookup;

	FunctionRewriter(FunctionLookup lookup, Statement2 statement) {
		this.lookup = lookup;
	}

	@Override
	protected Column rewriteExpression(Column expression) throws Exception {
		Column c = super.rewriteExpression(expression);
		if (!(c instanceof FunctionCall2) || isKnown((FunctionCall2) c)) {
			return c;
		}
		for (ColumnExpressionResolver resolver : RESOLVERS) {
			if (resolver.isResolvable(c)) {
				Expression resolved = resolver.resolveExpression(c);
				return resolved instanceof Column ? (Column) resolved : c;
			}
		}
		return c;
	}

	private boolean isKnown(FunctionCall2 call) {
		if (lookup == null) {
			return false;
		}
		try {
			return lookup.resolveFunction(call.getName(), 0) != null;
		} catch (Exception e) {
			return false;
		}
	}
}
