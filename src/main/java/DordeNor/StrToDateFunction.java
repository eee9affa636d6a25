/*
 * Parses the first argument as a date using the second as the pattern, both converted to strings.
 * A null first argument gives null, and a parse failure becomes a Function error.
 */
package DordeNor;

public class StrToDateFunction extends FunctionBase {
    public StrToDateFunction() {
        super("STRTODATE", 93, 2, 2);
    }

    @Override
    public Object evaluate(Object[] args) throws Exception {
        this.checkArguments(args);
        if (!this.isNull(args[0])) {
            String s = TypeConverter.asString(args[0], "");
            String pattern = TypeConverter.asString(args[1], "");

            try {
                return TextPattern.parseDate(s, pattern);
            } catch (Exception e) {
                throw Messages.create("Function", Messages.message("Convert String to Date fail."), new Object[0]);
            }
        } else {
            return null;
        }
    }
}
