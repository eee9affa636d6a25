package DordeNor;

import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A SQL function written as a formatter, run as a SQL function: the values of the arguments are passed
 * to the formatter as text, and the text it gives is read as the type its rsb:info gives the output
 * (xs:type), or kept as text. The rsb:info gives the name too (its title) and the number of arguments
 * (its inputs, the required ones being the least).
 */
class FormatterFunction extends FunctionBase {

	private static final Pattern TITLE = Pattern.compile("title\\s*=\\s*'\\s*([A-Za-z_][A-Za-z0-9_]*)");
	private static final Pattern TYPE = Pattern.compile("xs:type\\s*=\\s*'([A-Za-z]+)");
	private static final Pattern INPUT = Pattern.compile("<input\\s[^>]*");
	private static final Pattern REQUIRED = Pattern.compile("req(uired)?\\s*=\\s*'?true");

	private final Formatter formatter;

	public FormatterFunction(Formatter formatter) {
		super(find(TITLE, formatter.getDescription(), "").toUpperCase(), typeOf(formatter.getDescription()),
				countInputs(formatter.getDescription(), true), countInputs(formatter.getDescription(), false));
		this.formatter = formatter;
	}

	@Override
	public Object evaluate(Object[] args) throws Exception {
		checkArguments(args);
		String[] params = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			params[i] = TypeConverter.asString(args[i], (String) null);
		}
		String result = this.formatter.format(new String[0], params);
		if (result == null || getType() == Types.VARCHAR) {
			return result;
		}
		return ValueFormatter.DEFAULT.parseValue(result, getType(), 0, false);
	}

	private static int typeOf(String info) {
		String type = find(TYPE, info, null);
		return type == null ? Types.VARCHAR : SqlTypes.toType(type);
	}

	private static int countInputs(String info, boolean requiredOnly) {
		int count = 0;
		Matcher m = INPUT.matcher(info);
		while (m.find()) {
			if (!requiredOnly || REQUIRED.matcher(m.group()).find()) {
				count++;
			}
		}
		return count;
	}

	private static String find(Pattern pattern, String text, String defaultValue) {
		Matcher m = pattern.matcher(text == null ? "" : text);
		return m.find() ? m.group(1) : defaultValue;
	}
}
