package DordeNor;

/**
 * Array helpers.
 */
class ArrayUtil
{
	public static void put(java.util.Hashtable table, String key, Object value)
	{
		table.put(key, value);
	}

	public static Object get(java.util.Hashtable table, String key)
	{
		return table.get(key);
	}

	public static void copy(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length)
	{
		System.arraycopy(source, sourceOffset, target, targetOffset, length);
	}
}
