/*
 * A formatter that parses the attribute value as a number and raises it to the exponent given in
 * the first parameter, using 2 when no parameter is given.
 */
package DordeNor;

/** 
   Returns the numeric attribute value raised to the power specified by the parameter value.
 */
public class PowerAttributeFunction extends FormatterBase implements Formatter
{
	@Override
	public String describe() {
        return "<rsb:info title='[rss:attr | " + ConfigUtil.nameOf(this) + "([value])]'" +
               " desc='Returns the numeric attribute value raised to the power specified by the parameter value.'>" +
               "<ns prefix=Math             name=http://www.formatters.example/formatters/math />" +
               "<input name='value' desc='The optional power to raise the attribute value to. Default is 2.' default='2' />" +
               "<output desc='Result of raising the attribute value to the specified power.'/>" +
               "</rsb:info>";
    }

    @Override
    public String format(String value, String[] p) throws ConfigException
    {
        double v = 2;

        if (p != null && p.length > 0)
        {
			v = ConfigUtil.parseDouble(p[0], v);
        }

        // For example, value "3" with parameter "3" gives Math.pow(3, 3) = 27, and value "4" with
        // no parameter gives 16.
        return ConfigUtil.formatNumber(Math.pow(ConfigUtil.parseDouble(value, 0.0), v));
    }
}
