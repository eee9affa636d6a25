/*
 * Function that returns true when its first argument parses as a date, using the optional second
 * argument as the format, and false for null, empty or unparseable input.
 */
package DordeNor;

public class IsDateFunction extends FunctionBase {
	public IsDateFunction() {
		super("ISDATE", 16, 1, 2);
	}

	@Override
	public Object evaluate(Object[] args) throws Exception {
		checkArguments(args);

		if (isNull(args[0]))
			return false;

		String dstr = TypeConverter.asString(args[0], (String)null);
		String fmt = "";
		if (args.length > 1)
			fmt = TypeConverter.asString(args[1], (String)null);

		if (dstr != null && dstr.length() > 0) {
			boolean valid = false;
			// Any parse exception counts as not a date.
			try {
				if (fmt != null && fmt.length() > 0)
					TimeMark.parseFormatted(dstr, fmt);
				else
					TimeMark.parse(dstr);

				valid = true;
			} catch (Exception e) {
				valid = false;
			}
			return valid ? true : false;
		}
		else
			return false;
	}
}
