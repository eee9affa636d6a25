package DordeNor;

import java.util.Hashtable;

/**
 * The formatters that script values can name (<code>[item.attr | name(args)]</code>), by name
 * (case-insensitive), each with the class that does it.
 */
public class FormatterRegistry {

	/**
	 * The class that reads a plain <code>[item.attr]</code>, with no formatter named.
	 */
	public static final String ACCESSOR = "DordeNor.AttributeFunction2";

	private static final Hashtable<String, String> formatters = new Hashtable<String, String>();

	static {
		register("arraysum", "DordeNor.ArraySumFunction");
		register("bold", "DordeNor.BoldFormatter");
		register("dirname", "DordeNor.DirNameFunction");
		register("endswith", "DordeNor.EndsWithFunction");
		register("filetime", "DordeNor.SystemFileTimeFunction");
		register("floor", "DordeNor.FloorFunction");
		register("islower", "DordeNor.IsLowerFunction");
		register("isspace", "DordeNor.WhitespaceFunction");
		register("isupper", "DordeNor.UpperCaseFunction");
		register("ltrim", "DordeNor.LtrimFormatter");
		register("monthname", "DordeNor.MonthNameFormatter");
		register("notequals", "DordeNor.AttrNotEqualsFunction");
		register("pow", "DordeNor.PowerAttributeFunction");
		register("random", "DordeNor.RandomIntegerFunction");
		register("tolower", "DordeNor.LowerCaseFormatter");
		register("truncate", "DordeNor.TruncateFunction");
		register("xmldecode", "DordeNor.XmlDecodeFunction");
	}

	public static void register(String name, String className) {
		formatters.put(name.toLowerCase(), className);
	}

	public static void register(String name, Class<? extends Formatter> formatterClass) {
		register(name, formatterClass.getName());
	}

	public static boolean contains(String name) {
		return formatters.containsKey(name.toLowerCase());
	}

	/**
	 * Returns a new instance of the formatter registered under the name.
	 */
	public static Formatter create(String name) throws ConfigException {
		String className = formatters.get(name.toLowerCase());
		if (className == null) {
			throw new ConfigException("rsb:formatter", "Unknown formatter: " + name + ".");
		}
		return load(name, className);
	}

	public static Formatter createAccessor() throws ConfigException {
		return load("[item.attr]", ACCESSOR);
	}

	private static Formatter load(String name, String className) throws ConfigException {
		try {
			java.lang.reflect.Constructor<?> c = Class.forName(className).getDeclaredConstructor();
			c.setAccessible(true);
			return (Formatter) c.newInstance();
		} catch (ReflectiveOperationException | LinkageError | ClassCastException ex) {
			throw new ConfigException("rsb:formatter", "Could not load the formatter " + name + ": " + ex, ex);
		}
	}
}
