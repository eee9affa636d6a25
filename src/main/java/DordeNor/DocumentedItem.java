package DordeNor;

/**
 * Descendant class implementing common structure for classes that
 * have name, key, and possibly documentation.
 */
abstract class DocumentedItem extends BaseObject
{
  /**
   * Default constructor sets everything to empty string.
   */
  public DocumentedItem()
  {
    this.key = "";
    this.name = "";
    this.longDescription = "";
    this.summary = "";
    this.level = 1;
  }

  /**
   * Initializes the objects key and name from the given manifest.
   */
  public DocumentedItem(String key, ICalProperties manifest, int level)
  {
    this.key = key;
    this.name = manifest.getAttribute("Name");

    // Documentation is read only for levels below 2; deeper items keep the empty summary and
    // description from the field initializers.
    if (level < 2)
    {
      String basePath = manifest.getPath();

      if (manifest.selectPath(basePath + "/Documentation/Summary"))
      {
        this.summary = manifest.getValue();
      }

      if (manifest.selectPath(basePath + "/Documentation/LongDescription"))
      {
        this.longDescription = manifest.getValue();
      }
      // Puts the manifest back on the item's own path, so reads made after this constructor are
      // unaffected by the documentation lookups.
      manifest.setPath(basePath);
    }
    this.level = level;
  }

  public String getKey()
  {
    return (key);
  }

  public String getName()
  {
    return (name);
  }

  /**
   * Returns the long description for this item.
   */
  public String getLongDescription()
  {
    return (longDescription);
  }

  public void setLongDescription(String longDescription)
  {
    this.longDescription = longDescription;
  }

  public String getSummary()
  {
    return (this.summary);
  }

  public void setSummary(String summary)
  {
    this.summary = summary;
  }

  /**
   * Removes the key plus one separator character: key "abc" turns "abc.def" into "def". "abc"
   * alone, null and empty values are returned unchanged.
   */
  protected String stripKeyPrefix(String value)
  {
    if (!ConfigUtil.isNullOrEmpty(value))
    {
      if (value.startsWith(key) && value.length() > key.length())
      {
        value = value.substring(key.length() + 1);
      }
    }

    return (value);
  }

  private String key = "";
  private String name = "";
  private String longDescription = "";
  private String summary = "";
  protected int level = 1;
}
