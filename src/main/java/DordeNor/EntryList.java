package DordeNor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered list of metadata entries (tables, columns, indexes, procedures ...) that can be
 * found by key, filtered by a LIKE pattern on one of their fields and sorted.
 */
public abstract class EntryList<T> implements Comparator<T> {

	/** applyFilter: keep the entries whose field matches a LIKE pattern (% and _). */
	public static final int FILTER_LIKE = 5;

	protected List<T> items = new ArrayList<T>();

	protected EntryList(T[] entries) {
		if (entries != null) {
			for (T entry : entries) {
				items.add(entry);
			}
		}
	}

	protected EntryList(T entry) {
		if (entry != null) {
			items.add(entry);
		}
	}

	/**
	 * The value of a field (CatalogName, SchemaName, TableName ...) of an entry.
	 */
	protected abstract String getFieldValue(T entry, String field);

	/**
	 * The name an entry is found by.
	 */
	protected abstract String getKeyValue(T entry);

	public int count() {
		return items.size();
	}

	public int size() {
		return items.size();
	}

	public void add(T entry) {
		items.add(entry);
	}

	public T getAt(int index) throws ConfigException {
		if (index < 0 || index >= items.size()) {
			throw new ConfigException("EntryList", Messages.format("Index out of range: The index must be between 0 and {0}.",
					items.size() - 1));
		}
		return items.get(index);
	}

	/**
	 * The entry with the key name (without case).
	 */
	public T find(String name) throws ConfigException {
		for (T entry : items) {
			if (ConfigUtil.sameText(getKeyValue(entry), name)) {
				return entry;
			}
		}
		throw new ConfigException("EntryList", Messages.format("The entry [{0}] does not exist.", name));
	}

	/**
	 * Keeps the entries whose field matches pattern.
	 */
	public void applyFilter(int mode, String pattern, String field) {
		if (pattern == null || mode != FILTER_LIKE) {
			return;
		}
		Iterator<T> it = items.iterator();
		while (it.hasNext()) {
			if (!ConfigUtil.matchesLike(getFieldValue(it.next(), field), pattern)) {
				it.remove();
			}
		}
	}

	public void sort() {
		Collections.sort(items, this);
	}

	protected int compareText(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareToIgnoreCase(b);
	}
}
