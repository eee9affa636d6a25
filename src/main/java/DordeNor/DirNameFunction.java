package DordeNor;

/**
 * This formatter is for a file path. 
 * 
 */
public class DirNameFunction extends FormatterBase implements Formatter
{
	@Override
    public String getInfo()
	{
        return "<rsb:info title='[rss:attr | "+StringUtil.nameOf(this)+"()]'"+
            " desc='Returns the directory name from the path represented by the attribute value.'>"+
            "<ns prefix='Path'           name='http://www.vendor.example/formatters/path' />"+
            "<output desc='The directory name.'/>"+
            "</rsb:info>";
    }

	/**
	 * Evaluates the formatter against the specified string value.
	 * 
	 * @param value
	 * @param args
	 */
	@Override
	public String format(String value, String[] args) throws ServiceException
	{
		// An empty value yields an empty string without calling getDirectoryName.
		if (StringUtil.isEmpty(value))
		{
			return "";
		}

		try
		{
			return StringUtil.getDirectoryName(value);
		}
		catch(Exception ex)
		{
			// Fall back to splitting on either path separator.
			int sepIndex = Math.max(value.lastIndexOf("\\"), value.lastIndexOf("/"));
			// Without any separator the whole value is returned. For example, "a/b\\c.txt" gives
			// "a/b", and "c.txt" stays "c.txt".
			String path = value;
			if (sepIndex >= 0) path = value.substring(0, sepIndex);
			// A remaining "." or ".." becomes "". For example, "./x" gives "".
			if (path.equals("..")||path.equals(".")) path = "";
			return path;
		}
	}
}
