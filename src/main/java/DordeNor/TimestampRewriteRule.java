/*
 * Column resolver that recognizes TIMESTAMP calls with one or two arguments and rebuilds them as a
 * CAST to timestamp, first joining two arguments with a space through CONCAT.
 */
package DordeNor;

/**
 * Rewrites a TIMESTAMP function call as a CAST:
 *
 * <pre>
 * TIMESTAMP(whenClause, howClause) -> CAST(CONCAT(whenClause, ' ', howClause), timestamp)
 * TIMESTAMP(whenClause)            -> CAST(whenClause, timestamp)
 * </pre>
 */
final class TimestampRewriteRule
    implements ColumnExpressionResolver
{
    private static final String TYPE_NAME = "TIMESTAMP";
    /**
     * Shared literal instances reused by every rewrite.
     */
    private static final ExpressionWrapper SPACE_LITERAL = new ExpressionWrapper(new SqlConstants(DataType.STRING, " "));
    private static final ExpressionWrapper TIMESTAMP_LITERAL = new ExpressionWrapper(new SqlConstants(DataType.STRING, "timestamp"));
    
    @Override
    public Expression resolveExpression(Column columnExpr) throws Exception
    {
        // Only the name is checked here; a column named TIMESTAMP that is not a FunctionCall2
        // throws ClassCastException below, a case isResolvable rules out.
        if (!StringUtil.equalsIgnoreCase(TYPE_NAME, columnExpr.getName()))
        {
            return columnExpr;
        }
        
        FunctionCall2 functionRef = (FunctionCall2)columnExpr;
        CloneableList<Expression> cloakParameters = new CloneableList<Expression>();
        // With two arguments, TIMESTAMP(d, t) becomes CONCAT(d, ' ', t); with any other count the
        // arguments pass through as they are.
        if (functionRef.getArguments().size() == 2)
        {
            CloneableList<Expression> compositeParameters = new CloneableList<Expression>();
            compositeParameters.add(functionRef.getArguments().get(0));
            compositeParameters.add(SPACE_LITERAL);
            compositeParameters.add(functionRef.getArguments().get(1));
            cloakParameters.add(new FunctionCall2("CONCAT", compositeParameters));
        }
        else
        {
            cloakParameters.addAll(functionRef.getArguments());
        }
        // The type literal goes last, so the CAST receives (value, 'timestamp').
        cloakParameters.add(TIMESTAMP_LITERAL);
        
        // The original alias is kept, so the result column keeps its name.
        return new FunctionCall2(
            "CAST",
            functionRef.getAlias(),
            cloakParameters);
    }


    @Override
    public boolean isResolvable(Column columnExpr)
    {
        if(!(columnExpr instanceof FunctionCall2))
        {
            return false;
        }
        
        FunctionCall2 functionRef = (FunctionCall2)columnExpr;
        // Only calls with one or two arguments qualify.
        return StringUtil.equalsIgnoreCase(TYPE_NAME, functionRef.getName())
            && (1 == functionRef.getArguments().size() || 2 == functionRef.getArguments().size());
    }
}
