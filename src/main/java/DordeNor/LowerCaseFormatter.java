/*
 * Provides a formatter that returns its input through ConfigUtil.toLowerCase, together with fixed
 * metadata describing the tolower() attribute syntax and its output.
 */
package DordeNor;

/**
 * Formatter that converts the attribute value to lowercase.
 */
public class LowerCaseFormatter extends FormatterBase implements Formatter {
  @Override
  public String getMetadata() {
    // The metadata is one constant string, the same on every call.
    return "<rsb:info title='[rss:attr | tolower()]' desc='Returns the string represented by the attribute value with all characters converted to lowercase.'><ns prefix=String         name=http://www.formatters.example/formatters/string /><output desc='A lowercase version of the attribute value.'/></rsb:info>";
  }

  @Override
  public String format(String input, String[] options) throws ConfigException {
    // The options array is never read, so extra arguments have no effect on the result.
    return ConfigUtil.toLowerCase(input);
  }
}
