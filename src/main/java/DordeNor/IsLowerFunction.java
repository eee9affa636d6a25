/*
 * Formatter that answers whether a value is lower-case with one of two caller-chosen strings.
 * getDescription returns fixed info markup listing the two optional inputs and their defaults, and
 * format makes the test in one pass over the characters.
 */
package DordeNor;

/**
 *	<p>Returns the first parameter (default "true") if every letter of the value is lower-case and
 *  the value has at least one letter, otherwise the second parameter (default "false").</p>
 */
public class IsLowerFunction extends FormatterBase implements Formatter {

  @Override
  public String getDescription() {
      StringBuilder result = new StringBuilder();

      result.append("<rsb:info title='[rss:attr | islower([iflower][, ifnotlower])]'");
      result.append("desc='Returns true (or iflower) if all letters in the attribute value are lowercase and there is at least one character that is a letter, false (or ifnotlower) otherwise.'>");

      result.append("<ns prefix=String         name=http://www.formatters.example/formatters/string />");

      result.append("<input name='iflower' desc='The optional value returned if the attribute value is lowercase.' default= 'true' />");
      result.append("<input name='ifnotlower' desc='The optional value returned if the attribute value is not lowercase.' default= 'false' />");

      result.append("<output desc='The string true/false or iflower/ifnotlower as described.'/>");

      result.append("</rsb:info>");

      return result.toString();
  }

  @Override
	public String format(String value, String[] parameters) throws ConfigException {
    // A null or empty array keeps both defaults, and a single parameter replaces only the
    // lower-case answer.
    String ifTrue = (parameters != null && parameters.length > 0) ? parameters[0] : "true";
    String ifFalse = (parameters != null && parameters.length > 1) ? parameters[1] : "false";

    // Values that ConfigUtil.isEmpty accepts go straight to the false answer.
    if(ConfigUtil.isEmpty(value)) {
      return ifFalse;
    }

    boolean hasLetter = false;

    // Non-letters are skipped, so "abc1" gives ifTrue and "123" gives ifFalse because no letter is
    // seen, while "aBc" returns ifFalse as soon as 'B' is reached.
    for(int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);

      if(Character.isLetter(ch)) {
        if(!Character.isLowerCase(ch)) {
          return ifFalse;
        }

        hasLetter = true;
      }
    }

    return hasLetter ? ifTrue : ifFalse;
	}
}
