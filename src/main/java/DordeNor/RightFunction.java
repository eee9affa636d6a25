/*
 * Evaluates RIGHT(text, count), returning the last count characters of the text, or null when
 * either argument is null; a negative count raises an error.
 */
package DordeNor;

public class RightFunction extends FunctionBase {
    public RightFunction() {
        super("RIGHT", 12, 2, 2);
    }

    @Override
    public Object evaluate(Object[] parameters) throws Exception {
        this.checkArguments(parameters);
        if (!this.isNull(parameters[0]) && !this.isNull(parameters[1])) {
            String text = TypeConverter.asString(parameters[0], (String) null);
            int count = TypeConverter.asInt(parameters[1], 0);
            if (count < 0) {
                throw ErrorFactory.create("Function", ErrorFactory.message("You must provide a positive number for the characters to count."), new Object[0]);
            }
            // A count longer than the text returns all of it: "Hello" with 3 gives "llo", and with
            // 10 gives "Hello".
            return text.substring(Math.max(0, text.length() - count), text.length());
        }
        return null;
    }
}
