package DordeNor;

import java.util.Vector;

/**
 * A list of strings: digest values, namespace prefixes, transform names.
 */
class DigestBuffer extends Vector<String>
{
	public void reset()
	{
		clear();
	}

	public void append(String value)
	{
		add(value);
	}

	public String getDigest(int index)
	{
		return get(index);
	}

	public void removeAt(int index)
	{
		remove(index);
	}
}
