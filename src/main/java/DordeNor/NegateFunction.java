/*
 * Returns the negation of a single numeric argument in the same boxed type, and returns null for a
 * null argument.
 */
package DordeNor;

import java.math.BigDecimal;

/**
 * A function to revert the sign of its numeric argument. A null argument yields null.
 */
public class NegateFunction extends FunctionBase
{
	public NegateFunction() {
		super("NEGATE", -99, 1, 1);
	}

	@Override
	public Object evaluate(Object[] args) throws Exception {
		checkArguments(args);
        if (isNull((args[0]))) return null;

        // Subtracting shorts yields an int, so the cast turns the result back into a Short. For
        // example, 5 becomes -5 as a Short.
        if (args[0] instanceof Short) return (short)(0-(short)args[0]);
        if (args[0] instanceof Integer) return 0-(int)args[0];
        if (args[0] instanceof Long) return (long)0-(long)args[0];
        if (args[0] instanceof Double) return (double)0-(double)args[0];
        if (args[0] instanceof Float) return (float)0-(float)args[0];
        if (args[0] instanceof BigDecimal) return new BigDecimal("0").subtract((BigDecimal)args[0]);

		// Any other argument type, such as a String, ends in this exception.
		throw Messages.create("Function", Messages.message("Invalid dataTypes for Function NEGATE."), new Object[0]);
	}
}
