package DordeNor;

final class LengthFunction implements ColumnExpressionResolver {

    private static final String FUNCTION_NAME = "LENGTH";

    LengthFunction() {
    }

    /**
     * Determine whether the given column expression is resolvable.
     *
     * @param column the column expression
     *
     * @return true if the column is a LENGTH call with one argument,
     * false if not
     */
    @Override
    public boolean isResolvable(Column column) {
        if (!(column instanceof FunctionCall2)) {
            return false;
        }

        FunctionCall2 functionCall = (FunctionCall2)column;
        // Matches a LENGTH call with exactly one argument; any other column is left for other
        // resolvers.
        return ConfigUtil.sameText(FUNCTION_NAME, functionCall.getName()) &&
            (1 == functionCall.getArguments().size());
    }

    /**
     * Returns the column as an OCTET_LENGTH call.
     */
    @Override
    public Expression resolveExpression(Column column) throws Exception {
        // Callers must check isResolvable first, or this cast fails. The result keeps the alias,
        // or uses "LENGTH" so the output name stays the same.
        FunctionCall2 functionCall = (FunctionCall2)column;
        FunctionCall2 resolvedFunction = (functionCall.hasAlias()) ?
            new FunctionCall2("OCTET_LENGTH", functionCall.getAlias(), functionCall.getArguments()) :
            new FunctionCall2("OCTET_LENGTH", FUNCTION_NAME, functionCall.getArguments());
        return resolvedFunction;
    }
}
