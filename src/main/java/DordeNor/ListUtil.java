package DordeNor;

import java.util.Vector;

/**
 * List helpers.
 */
public class ListUtil {

	public static <T> Vector<T> toVector(T[] items) {
		Vector<T> v = new Vector<T>();
		if (items != null) {
			for (T item : items) {
				v.add(item);
			}
		}
		return v;
	}
}
