/*
 * Returns the year of its single argument converted to a date, or null for a null argument.
 */
package DordeNor;

public class YearFunction extends FunctionBase {
  public YearFunction() {
    super("YEAR", 4, 1, 1);
  }

  @Override
  public Object evaluate(Object[] args) throws Exception {
    checkArguments(args);
    if (isNull(args[0]))
      return null;
    else
      return converter.toDate(args[0], new TextPattern()).getYear();
  }
}
