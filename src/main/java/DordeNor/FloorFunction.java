/*
 * Formats a numeric attribute value as its floor: the text is parsed as a double, rounded down
 * with Math.floor and formatted back to text. getInfo returns the XML-like description shown for
 * the formatter.
 */
package DordeNor;

public class FloorFunction extends FormatterBase implements Formatter
{

    /**
     * Returns the description of this formatter.
     */
    @Override
    public String getInfo()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<rsb:info")
                .append(" title='[rss:attr | " ).append(ConfigUtil.getFormatterName(this)).append("()]'")
                .append(" desc='Returns the largest integer less than or equal to the numeric attribute value.'>")
                .append("<ns prefix=Math             name=http://www.vendor.example/formatters/math />")
                .append("<output desc='The largest integer greater than or equal to the specified attribute value.'/>")
                .append("</rsb:info>");
        return sb.toString();

    }

    /**
     * Returns the floor of the numeric value.
     */
    @Override
    public String format(String s, String[] on) throws ConfigException
    {
        // The second argument, 0.0, is passed as the parse default. Math.floor rounds toward
        // negative infinity, so 2.7 gives 2.0 and -2.3 gives -3.0.
        double o = ConfigUtil.parseDouble(s, 0.0);
        o = Math.floor(o);

        return ConfigUtil.formatDouble(o);
    }

}
