/*
 * Evaluates CHAR_LENGTH: a String first argument gives its character count as an Integer, and
 * other values go to DefaultFunctionEvaluator.
 */
package DordeNor;

public class CharLengthFunction extends FunctionBase
{
    public CharLengthFunction()
	{
        super("CHAR_LENGTH",4,1,1);
    }
	@Override
	public Object evaluate(Object[] args) throws Exception
	{
        checkArguments(args);
        return (args[0] instanceof String) 
             ? Integer.valueOf(((String)args[0]).length()) 
             : new DefaultFunctionEvaluator().evaluate(args);
    }
}
