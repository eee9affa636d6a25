/*
 * Represents an AND or OR node over two operands that folds to a three-valued constant during bind
 * when the operands' cached results allow it. An optional join term supplies the table name and
 * makes the node correlated.
 */
package DordeNor;

public class LogicalExpression extends BinaryExpression implements OperandNode
{
	private LogicalOperator operator;
	private JoinTerm condition;
	/**
	 * Constructor flag that makes isDeterministic true on its own.
	 */
	private boolean nullable;
	
    public LogicalExpression(BinaryFilter a, OperandNode b, JoinTerm c, boolean nullable)
    {
        super("LOGICAL", b);
        
        operator = a.getOperator();
        condition = c;
        
        this.nullable = nullable;
    }
    
    @Override
    public JoinTerm getCondition()
    {
    	return condition;
    }
    
    public LogicalOperator getOperator()
    {
    	return operator;
    }
    
    @Override
    public void bind(Backend s)
		throws Exception
    {
    	super.bind(s);
    	
    	ResultValue leftResult = getLeft().getResult();
    	ResultValue rightResult = getRight().getResult();
        
        // When both operands are bound, their combination is stored. When only one is bound, it
        // decides the result only as a short-circuit, for example AND with a FALSE side is FALSE
        // whatever the other side is. In every other case no result is set here.
        if (leftResult != null || rightResult != null)
        {
            if (leftResult != null && rightResult != null)
                // full binding on two nodes
                setResult(combine(leftResult, rightResult));
            else
            {
                // try partial binding
                ResultValue result = (leftResult != null) ?
                        leftResult : rightResult;
                
                if ((getOperator() == LogicalOperator.And &&
                		result.equals(ThreeValuedBoolean.FALSE)) ||
            		(getOperator() == LogicalOperator.Or &&
                		result.equals(ThreeValuedBoolean.TRUE)))
                    // we can get result from the single binded node
                    setResult(result);
            }
        }
    }
    
    @Override
    protected ResultValue combine(ResultValue a, ResultValue b)
    {
    	// Any operator other than And or Or fails the assertion check and falls back to UNKNOWN.
    	if (getOperator() == LogicalOperator.And)
            return ThreeValuedBoolean.and(a, b);
        else if (getOperator() == LogicalOperator.Or)
            return ThreeValuedBoolean.or(a, b);
        else
        {
            // cant be another type
            Assertions.check(false, "Not expected logical operator " + operator);
            
            return ThreeValuedBoolean.UNKNOWN;
        }
    }
    
    @Override
    protected ResultValue combineAlt(ResultValue a, ResultValue b)
	{
    	// The alternate combination is identical to combine for logical operators.
    	return combine(a, b);
	}
    
    @Override
    public boolean isDeterministic()
    {
    	return super.isDeterministic() || nullable;
    }
    
	/**
	 * Always optional, unlike the parent-based default.
	 */
	@Override
	public boolean isOptional() { return true; }

	@Override
	public boolean isCorrelated()
	{
		// correlated if referenced table
		return (condition != null ||
				super.isCorrelated());
	}
	
	@Override
	public String getTableName()
	{
		// Null when there is no join term or the term has no table.
		if (condition == null)
			return null;
		
		if (condition.getTable() == null)
			return null;
		
		return condition.getTable().getName();
	}    
}
