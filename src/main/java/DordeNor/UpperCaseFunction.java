package DordeNor;

/**
 * <code>[rss:attr | isupper([ifupper][, ifnotupper])]</code> formatter <br>
 * Calculates whether every character of the value is in upper-case.
 * <pre>
 * [rss:field_name | isupper(up, down)]
 * where field_name is name of the column for processing;
 *     up is value to be outputted if value from field_name is in upper-case;
 *     down is value to be outputted if value from field_name is not in upper-case or is empty.
 * </pre>
 */
public class UpperCaseFunction extends FormatterBase implements Formatter {
    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return "<rsb:info title='[rss:attr | isupper([ifupper][, ifnotupper])]'" +
                "desc='Returns true (or ifupper) if all letters in the attribute value are uppercase and there is at least one character that is a letter, false (or ifnotupper) otherwise.'>" +
                "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
                "<input name='ifupper' desc='The optional value returned if the attribute value is uppercase.' default= 'true' />" +
                "<input name='ifnotupper' desc='The optional value returned if the attribute value is not uppercase.' default= 'false' />" +
                "<output desc='The string true/false or ifupper/ifnotupper as described.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws ConfigException {
        // Missing params fall back to "true" and "false", and params after the second are ignored.
        String trueString = params != null && params.length > 0 ? params[0] : "true";
        String falseString = params != null && params.length > 1 ? params[1] : "false";
        if (StringUtil.isEmpty(value)) {
            return falseString;
        }
        for (int i = 0; i < value.length(); i++) {
            // Non-letters such as digits and spaces pass this loop. Only a letter that is not
            // upper-case fails it.
            if (Character.isLetter(value.charAt(i)) && !Character.isUpperCase(value.charAt(i))) {
                return falseString;
            }
        }
        // At least one letter is also needed. "ABC 1" gives trueString, "123" gives falseString,
        // and "AbC" already failed in the loop.
        return value.chars().anyMatch(Character::isLetter) ? trueString : falseString;
    }
}
