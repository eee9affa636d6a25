/*
 * Formatter that tests whether a value ends with the first parameter and returns a chosen string
 * for each outcome.
 */
package DordeNor;

public class EndsWithFunction extends FormatterBase implements Formatter {

	@Override
	public String getHelp() {
		return "<rsb:info title='[rss:attr | endswith(substring[, iftrue][, iffalse])]' desc='Determines whether the attribute value ends with the specified parameter. Returns true (or iftrue) if the attribute ends with the value and false (or iffalse) if not.'>"
			+ "<ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='substring' desc='The string expected at the end.' required='true' />"
			+ "<input name='iftrue' desc='The optional value returned if the attribute value ends with the parameter value.' default= 'true' />"
			+ "<input name='iffalse' desc='The optional value returned if the attribute value does not end with the parameter value.' default= 'false' />"
			+ "<output desc='The string true/false or iftrue/iffalse as described.'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String value, String[] params) throws ConfigException {
		// The substring is required, and the second and third parameters are optional.
		if(params.length < 1)
			throw new ConfigException(ConfigUtil.nameOf(this), "You must set at least one parameter.");

		// Missing outcome strings default to the literal text "true" and "false".
		String paramtrue = (params != null && params.length > 1) ? params[1] : "true";
		String paramfalse = (params != null && params.length > 2) ? params[2] : "false";

		// With value "report.csv" and params {"csv", "yes", "no"} this returns "yes"; with only
		// {"txt"} it returns "false".
		return value.endsWith(params[0]) ? paramtrue : paramfalse;
	}
}
