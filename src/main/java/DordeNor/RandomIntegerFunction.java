/*
 * Formatter that returns a random integer below an optional bound. getDescription returns fixed
 * info markup for the bound input, and format draws the number.
 */
package DordeNor;

import java.util.Random;

/**
 *	<p>The Random integer formatter generates a random value from 0 up to, but not including, the user given max or the default value of 100.</p>
 */
public class RandomIntegerFunction extends FormatterBase implements Formatter {

  /**
   * One generator is shared by every instance and every call.
   */
  private static final Random random = new Random();

  @Override
  public String getDescription() {
      StringBuilder result = new StringBuilder();

      result.append("<rsb:info title='[rss:attr | " +
              ConfigUtil.nameOf(this) +
              "([integer_value])]' desc='Returns a random integer between 0 and the parameter value.'>");

      result.append("<ns prefix=Math             name=http://www.formatters.example/formatters/math />");

      result.append("<input name='value' desc='The optional value that limits the highest possible random integer. Default is 100.' default='100' />");

      result.append("<output desc='A random integer between 0 and the specified value.'/>");

      result.append("</rsb:info>");

      return result.toString();
  }

  @Override
  public String format(String value, String[] parameters) throws ConfigException {
      int max = 100;

      // The first parameter is parsed with 100 passed as the fallback.
      if (parameters != null && parameters.length > 0)
          max = ConfigUtil.parseIntOr(parameters[0], 100);

      // nextInt yields 0 to max minus one, so a bound of "10" gives 0 through 9, and a bound of 0
      // or below makes nextInt throw IllegalArgumentException.
      return ConfigUtil.intToString(random.nextInt(max));
  }

}
