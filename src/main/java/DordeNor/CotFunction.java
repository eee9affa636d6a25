/*
 * Evaluates the one-argument COT function as cos divided by sin, passing a null argument straight
 * through as null.
 */
package DordeNor;

public class CotFunction extends FunctionBase {

    public CotFunction() {
        super("COT", 8, 1, 1);
    }

    @Override
    public Object evaluate(Object[] x) throws Exception {
        checkArguments(x);
        if (isNull(x[0]))
            return null;
        else {
            // Zero is passed as the conversion default; for a value of 0, sin is 0 and the double
            // division yields Infinity instead of throwing.
            double dValue = converter.toDouble(x[0], (double) 0);
            return Math.cos(dValue) / Math.sin(dValue);
        }
    }

}
