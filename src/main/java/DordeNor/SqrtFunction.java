/*
 * Returns the square root of its one argument as a double, or null when the argument is null.
 */
package DordeNor;

public class SqrtFunction extends FunctionBase
{
    public SqrtFunction()
    {
        super( "SQRT", 8, 1, 1 );
    }

    // This implements the SQRT function

    @Override
    public Object evaluate(Object[] args) throws Exception
    {
        checkArguments( args );

        if ( isNull( args[0] ) )
        {
            return null;
        }

        // Negative input gives NaN, as Math.sqrt does.
        return Math.sqrt( converter.asDouble( args[0], 0.0 ) );
    }
}
