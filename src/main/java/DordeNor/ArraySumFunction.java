/*
 * A formatter that adds every element of the value array as a decimal and returns the total as
 * formatted text. The params argument is ignored.
 */
package DordeNor;

import java.math.BigDecimal;

public class ArraySumFunction implements Formatter {
  @Override
  public String getInfo() {
    return "<rsb:info title='[rss:attr | arraysum()]' desc='Returns the sum of the attribute array elements.'><ns prefix=" +
           "String         name=http://www.vendor.example/formatters/string" +
           " /><output desc='A double value.'/></rsb:info>";
  }

  @Override
  public String format(String[] value, String[] params) throws ConfigException {
    // An empty value array leaves the sum at zero, and that zero is then formatted.
    BigDecimal bctr = BigDecimal.ZERO;
    
    for (int i = 0; i < value.length; i++) {
      // Zero is passed as the fallback for each element, so the "1.5" and "2" elements add up to
      // 3.5 before formatting.
      bctr = bctr.add(ConfigUtil.toBigDecimal(value[i], BigDecimal.ZERO));
    }

    return ConfigUtil.formatDecimal(bctr);
  }  
}
