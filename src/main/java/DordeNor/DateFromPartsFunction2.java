/*
 * Implements a DATEFROMPARTS scalar function. getDescriptor returns descriptor markup for three
 * required integer inputs and a datetime output. evaluate parses its three string arguments as
 * integers, builds a TimeMark from them and returns its formatted text.
 */
package DordeNor;

public class DateFromPartsFunction2 extends ScalarFunction implements Formatter
{
    @Override
    public String getDescriptor()
    {
        return "<rsb:info title='DATEFROMPARTS(integer_year, integer_month, integer_day)' desc='Returns the datetime value for the specified year, month, and day.'><ns prefix=SqlDate         name=http://vendor.example/formatters/string /><input name='year' desc='The integer expression specifying the year.' req='true'/><input name='month' desc='The integer expression specifying the month.' req='true'/><input name='day' desc='The integer expression specifying the day.' req='true'/><output desc='The datetime expression for the specified year, month, and day.' xs:type='datetime'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] args) throws ConfigException
    {
        // Exactly three arguments are accepted, and any other count, zero included, reaches the
        // error at the end.
        if (args.length == 3)
        {
            int year;
            try
            {
                // Each part is parsed on its own, so the error names the first argument that is
                // not a decimal integer; for example, args {"7", "x", "1"} fail on month and day
                // is never parsed.
                year = Integer.parseInt(args[0]);
            }
            catch (Exception e)
            {
                throw ErrorFactory.create(ConfigUtil.nameOf(this), "Year is not a valid value.", new Object[0]);
            }
            int month;
            try
            {
                month = Integer.parseInt(args[1]);
            }
            catch (Exception e)
            {
                throw ErrorFactory.create(ConfigUtil.nameOf(this), "Month is not a valid value.", new Object[0]);
            }
            int day;
            try
            {
                day = Integer.parseInt(args[2]);
            }
            catch (Exception e)
            {
                throw ErrorFactory.create(ConfigUtil.nameOf(this), "Day is not a valid value.", new Object[0]);
            }
            // This method makes no range check on the parsed numbers; for example, month 13 goes
            // to TimeMark as parsed.
            return new TimeMark(year, month, day).format();
        }
        throw ErrorFactory.create(ConfigUtil.nameOf(this), "You must set three parameters.", new Object[0]);
    }
}
