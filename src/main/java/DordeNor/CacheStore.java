package DordeNor;

import java.util.Hashtable;

/**
 * Where a cache keeps its values, by key.
 */
public class CacheStore {

	private final Hashtable<String, Object> values = new Hashtable<String, Object>();

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	public void clear() {
		values.clear();
	}
}
