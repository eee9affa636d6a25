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
        return ConfigUtil.p(FUNCTION_NAME, functionCall.j()) &&
            (1 == functionCall.m_().size());
    }

    /**
     * Returns the column as an OCTET_LENGTH call.
     */
    @Override
    public Expression resolveExpression(Column column) throws Exception {
        FunctionCall2 functionCall = (FunctionCall2)column;
        FunctionCall2 resolvedFunction = (functionCall.e()) ?
            new FunctionCall2("OCTET_LENGTH", functionCall.k(), functionCall.m_()) :
            new FunctionCall2("OCTET_LENGTH", FUNCTION_NAME, functionCall.m_());
        return resolvedFunction;
    }
}
