package DordeNor;

import java.util.Vector;

/**
 * The parameters of a header value (<code>name=value; name="quoted value"</code>), as {@link NamePair}s.
 */
class HeaderParams
{
	/**
	 * The parameters of the text, which follows the value itself.
	 */
	public static Vector parseParams(String text)
	{
		Vector params = new Vector();
		int start = 0;
		boolean quoted = false;
		for (int i = 0; i <= text.length(); i++)
		{
			char c = i < text.length() ? text.charAt(i) : ';';
			if (c == '"')
			{
				quoted = !quoted;
			}
			else if (c == ';' && !quoted)
			{
				addParam(params, text.substring(start, i));
				start = i + 1;
			}
		}
		return params;
	}

	private static void addParam(Vector params, String part)
	{
		int eq = part.indexOf('=');
		if (eq <= 0)
		{
			return;
		}
		NamePair param = new NamePair();
		param.name = part.substring(0, eq).trim();
		String value = part.substring(eq + 1).trim();
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
		{
			value = value.substring(1, value.length() - 1);
		}
		param.value = value;
		params.add(param);
	}

	/**
	 * The value of the parameter, named without case; empty when it is not there.
	 */
	public static String getParam(Vector params, String name)
	{
		for (int i = 0; i < params.size(); i++)
		{
			NamePair param = (NamePair)params.get(i);
			if (param.name.equalsIgnoreCase(name))
			{
				return param.getValue();
			}
		}
		return "";
	}
}
