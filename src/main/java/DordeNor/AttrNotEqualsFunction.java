/*
 * Formatter that compares an attribute value with a given string and returns one of two strings
 * chosen by the caller, which default to "true" when they differ and "false" when they match.
 */
package DordeNor;

public class AttrNotEqualsFunction extends FormatterBase implements Formatter {
    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | notequals(value[, notequals][, equals])]' desc='Compares the attribute value with the first parameter value. Returns true (or notequals) if they are not equal and false (or equals) if they are.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='value' desc='The string to compare with the attribute value.' required='true' /><input name='notequals'    desc='The optional value returned if the attribute value does not equal the value represented by the first parameter.' default= 'true' /><input name='equals' desc='The optional value returned if the attribute value equals the value represented by the first parameter.' default= 'false' /><output desc='The string true/false or equals/notequals as described.'/></rsb:info>";
    }

    @Override
    public String format(String attributevalue, String[] parameters) throws ServiceException {
        if (parameters.length < 1) {
            throw new ServiceException(StringUtil.e(this), "You must set at least one parameter.");
        }
        String ne = (parameters != null && parameters.length > 1) ? parameters[1] : "true";
        String e = (parameters != null && parameters.length > 2) ? parameters[2] : "false";
        return attributevalue.equals(parameters[0]) ? e : ne;
    }
}
