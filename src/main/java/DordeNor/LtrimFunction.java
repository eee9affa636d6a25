/*
 * Exposes left trimming as a one-argument scalar function. The work goes to a single shared
 * LtrimFormatter, and getDocumentation supplies a markup block describing the signature.
 */
package DordeNor;

public class LtrimFunction extends ScalarFunction implements Formatter {
  private static final LtrimFormatter ltrimmer = new LtrimFormatter();

  public LtrimFunction() {}

  @Override
  public String getDocumentation() {
    return "<rsb:info title='LTRIM(character_expression)' desc='Returns the character expression with leading blanks removed.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='character_expression' desc='The character expression.' req='true'/><output desc='The character expression with leading blanks removed.'/></rsb:info>";
  }

  @Override
  public String evaluate(String[] str) throws ServiceException {
    // Zero arguments, or more than one, throw an exception rather than trimming the first.
    if (str.length != 1)
      throw Messages.create(StringUtil.getTypeName(this), "You must set one parameter.", new Object[0]);
    else
      return ltrimmer.format(str[0], new String[0]);
  }
}
