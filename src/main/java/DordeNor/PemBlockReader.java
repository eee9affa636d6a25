package DordeNor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds blocks of a pattern in text, one after the other. For PEM blocks ("-----BEGIN label-----" and the
 * "---- BEGIN SSH2 ... KEY ----" form) the groups are: 0 the block, 3 the label of the "-----" form,
 * 5 the label without " KEY", 7 PRIVATE or PUBLIC (the words before KEY in the SSH2 form), 8 the header
 * lines and 9 the base64 content. For other patterns they are the groups of the pattern.
 */
class PemBlockReader
{
	private final Pattern pattern;
	private final boolean pem;
	private Matcher matcher;
	private boolean found;

	PemBlockReader(String regex, boolean pem)
	{
		this.pattern = Pattern.compile(regex);
		this.pem = pem;
	}

	private PemBlockReader(PemBlockReader template, String text)
	{
		this.pattern = template.pattern;
		this.pem = template.pem;
		this.matcher = pattern.matcher(text);
		this.found = matcher.find();
	}

	/**
	 * A reader of the blocks in the text, at the first one.
	 */
	public PemBlockReader match(String text)
	{
		return new PemBlockReader(this, text);
	}

	public boolean found()
	{
		return found;
	}

	/**
	 * Moves to the next block; false when there is none.
	 */
	public boolean next()
	{
		found = matcher.find();
		return found;
	}

	public String group(int index)
	{
		if (!pem)
		{
			return matcher.group(index);
		}
		String label = matcher.group(2);
		switch (index)
		{
			case 0:
				return matcher.group(0);
			case 3:
				return label == null ? "" : label;
			case 5:
				return label == null ? "" : label.endsWith(" KEY") ? label.substring(0, label.length() - 4) : label;
			case 7:
				if (label == null)
				{
					return matcher.group(4);
				}
				return label.indexOf("PRIVATE") >= 0 ? "PRIVATE" : label.indexOf("PUBLIC") >= 0 ? "PUBLIC" : "";
			case 8:
				return matcher.group(5);
			case 9:
				return matcher.group(6);
			default:
				return null;
		}
	}
}
