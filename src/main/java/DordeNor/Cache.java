package DordeNor;

/**
 * The values the handlers of a chain share while they answer queries (keys without case).
 */
public class Cache {

	private final CacheStore store;

	public Cache(CacheStore store) {
		this.store = store;
	}

	public Object get(String key) {
		return key == null ? null : store.get(key.toLowerCase());
	}

	public void put(String key, Object value) {
		store.put(key.toLowerCase(), value);
	}

	public void clear() {
		store.clear();
	}
}
