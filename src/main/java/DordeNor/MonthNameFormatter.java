/*
 * Formats a month number as its English name, returning the input unchanged when the number is out
 * of range.
 */
package DordeNor;

public class MonthNameFormatter extends FormatterBase implements Formatter
{
  @Override
  public String describe()
  {
    return "<rsb:info title='[rss:attr | " + ConfigUtil.nameOf(this) + "()]' " + "desc='Returns the name of the month for the numeric value specified by the attribute value.'>" + "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />" + "<output desc='The name of the month.' />" + "</rsb:info>";
  }

  @Override
  public String format(String value, String[] args)
    throws ConfigException
  {
    String[] months = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };

    // Turns the 1-based value into an index: "3" gives 2 and "March". "13" gives 12 and "0" gives
    // -1, both out of range, so the original text comes back.
    int month = ConfigUtil.parseInt(value, 1) - 1;
    if ((month >= 0) && (month < months.length)) {
      return months[month];
    }
    return value;
  }
}
