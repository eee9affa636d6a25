package DordeNor;

/**
 * <code>[rss:attr | isspace([ifspace][, ifnotspace])]</code> formatter <br>
 * Calculates whether the value has only white-space characters (as defined by <code>Character.isWhitespace</code>).
 * <pre>
 * [rss:field_name | isspace(space, no space)]
 * where field_name is name of the column for processing;
 *     space is value to be outputted if value from field_name has only space characters;
 *     no space is value to be outputted if value from field_name is empty or has other characters.
 * </pre>
 */
public class WhitespaceFunction extends FormatterBase implements Formatter {
    @Override
    public String getDescription() {
        return "<rsb:info title='[rss:attr | isspace([ifspace][, ifnotspace])]' desc='" +
                "Return true (or ifspace) if there are only white-space characters in the attribute value and there is at least one character, false (or ifnotspace) otherwise." +
                "'><ns prefix=String         name=http://www.vendor.example/formatters/string />" +
                "<input name='ifspace' desc='The optional value returned if the attribute value is a space.' default= 'true' />" +
                "<input name='ifnotspace' desc='The optional value returned if the attribute value is not a space.' default= 'false' />" +
                "<output desc='The string true/false or ifspace/ifnotspace as described.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws ConfigException {
        // Missing params fall back to "true" and "false", and params after the second are ignored.
        String trueString = params != null && params.length > 0 ? params[0] : "true";
        String falseString = params != null && params.length > 1 ? params[1] : "false";
        // An empty value returns falseString, so trueString needs at least one character.
        if (StringUtil.isEmpty(value)) {
            return falseString;
        }
        for (int i = 0; i < value.length(); i++) {
            // Uses Character.isWhitespace, so " \t\n" gives trueString. A no-break space (U+00A0)
            // is not whitespace there and gives falseString.
            if (!Character.isWhitespace(value.charAt(i))) {
                return falseString;
            }
        }
        return trueString;
    }
}
