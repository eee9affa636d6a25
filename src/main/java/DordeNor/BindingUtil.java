package DordeNor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Name-to-value bindings kept as a list of names and values, one after the other.
 */
final class BindingUtil {

	private BindingUtil() {
	}

	/**
	 * The bindings of a list (may be null) with those of a table added; a name of the table replaces the same name
	 * (without case) of the list.
	 */
	static List<String> a(List<String> values, Hashtable others) {
		List<String> result = new ArrayList<String>();
		if (values != null) {
			result.addAll(values);
		}
		if (others != null) {
			for (Enumeration e = others.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				String name = String.valueOf(key);
				String value = others.get(key) == null ? null : String.valueOf(others.get(key));
				int at = indexOf(result, name);
				if (at >= 0) {
					result.set(at + 1, value);
				} else {
					result.add(name);
					result.add(value);
				}
			}
		}
		return result;
	}

	/**
	 * The value bound to a name (without case), or null.
	 */
	static String a(List<String> values, String key) {
		int at = values == null ? -1 : indexOf(values, key);
		return at < 0 ? null : values.get(at + 1);
	}

	/**
	 * The names bound.
	 */
	static String[] a(List<String> values) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; values != null && i + 1 < values.size(); i += 2) {
			names.add(values.get(i));
		}
		return names.toArray(new String[names.size()]);
	}

	private static int indexOf(List<String> values, String key) {
		for (int i = 0; i + 1 < values.size(); i += 2) {
			if (values.get(i) != null && values.get(i).equalsIgnoreCase(key)) {
				return i;
			}
		}
		return -1;
	}
}
