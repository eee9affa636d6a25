/*
 * Returns the smallest numeric value among its arguments as a Double, or null when every value is
 * empty.
 */
package DordeNor;

import java.util.Vector;

/**
 * <code>JSON_MIN</code> function: returns the smallest numeric value among the arguments, or null if there is none.
 */
public class JsonMinFunction extends FunctionBase {


    public JsonMinFunction()
    {
        super("JSON_MIN", 8, 1, 2);
    }
    @Override
    public Object evaluate(Object[] arguments) throws Exception
    {
        checkArguments(arguments);
        //convert json arguments to string
        String[] args = new String[arguments.length];
        for(int i = 0; i < arguments.length; i++)
        {
            Object arg = arguments[i];
            // Each argument is first turned into text, so objects of any type are compared by the
            // number their text reads as.
            args[i] = TypeConverter.toText(arg,(String)null);
        }
        Vector<String> v = ListUtil.toVector(args);

        Double min = null;
        for (String s : v) {
            // Empty entries are skipped rather than read as 0.0, so e.g. "3", "" and "-1.5" give
            // -1.5.
            if(!StringUtil.isEmpty(s))
            {
                try {
                    double obj = TypeConverter.toDouble(s, 0.0);
                    if (min == null) {
                        min = obj;
                    } else if (obj < min) {
                        min = obj;
                    }
                } catch (Exception e) {
                    // Any conversion failure becomes a Function error naming the offending value,
                    // and any minimum found so far is dropped.
                    throw ErrorFactory.create("Function", ErrorFactory.format("The value {0} is not a numeric.", new Object[]{s}), new Object[0]);
                }
            }
        }
        return min;
    }

}
