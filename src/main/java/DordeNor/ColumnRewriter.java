/*
 * Only while the COLUMNS clause is visited, each column expression is wrapped in a CastExpr built
 * from the default provider's SQL for the column's query; everything else goes to the base
 * rewrite.
 */
package DordeNor;

/**
 * Rewrites column expressions in the COLUMNS clause.
 */
public class ColumnRewriter
	extends QueryRewriter
{
	@Override
    protected Expression rewriteExpr(Expression originalExpr)
		throws Exception
    {
        if (originalExpr instanceof ColumnExpr && clause == ClauseType.COLUMNS)
        {
            ColumnExpr columnExpr = (ColumnExpr)originalExpr;
            return new CastExpr(
                CryptoProviderFactory.createDefault().toSql(columnExpr.getQuery()),
                false,
                columnExpr);
        }
        else
        {
            return super.rewriteExpr(originalExpr);
        }
    }
}
