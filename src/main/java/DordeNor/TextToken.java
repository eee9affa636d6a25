/*
 * Adds a mutable name and value to Token. Value appends join words with a single space, and name
 * comparison ignores case.
 */
package DordeNor;

/**
 * Token descendant that also saves data.
 */
public class TextToken extends Token
{
  /**
   * Default constructor. Initializes name and value to empty string.
   */
  public TextToken()
  {
    this("", "");
  }

  public TextToken(String n, String v)
  {
    this.name = n;
    this.value = v;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return (name);
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public String getValue()
  {
    return (value);
  }

  public void appendValue(String value)
  {
    // A space goes only between words: appending "b" to "a" gives "a b", while appending to an
    // empty value gives just "b".
    if (this.value.length() > 0)
      this.value += ' ';
    this.value += value;
  }

  public void appendWord(String value, boolean addSpace)
  {
    // Behaves like appendValue when addSpace is true; when it is false, the word is attached with
    // no space.
    if (this.value.length() > 0 && addSpace == true)
      this.value += ' ';
    this.value += value;
  }

  public boolean nameEquals(String key)
  {
    // The call is made on key, so a null key throws, while a null name simply gives false.
    return (key.equalsIgnoreCase(name));
  }

  private String name = "";
  private String value = "";
}
