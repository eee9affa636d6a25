package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * The batches of rows a result has fetched, kept to read them again from the first one. Skipped batches
 * give up their rows.
 */
public class RowCache {

	/**
	 * A batch of rows of the cache.
	 */
	public abstract static class Entry {

		/**
		 * Gives up the rows of the batch.
		 */
		public abstract void clearRows();

		/**
		 * The number of rows of the batch.
		 */
		public abstract int getSize();
	}

	private final List<Entry> entries = new ArrayList<Entry>();
	private int position;

	public void add(Entry entry) {
		entries.add(entry);
	}

	public Entry get(int index) {
		return entries.get(index);
	}

	/**
	 * The number of batches from the current position.
	 */
	public int remaining() {
		return entries.size() - position;
	}

	/**
	 * The number of batches skipped.
	 */
	public int position() {
		return position;
	}

	/**
	 * Skips batches; their rows are given up.
	 */
	public void skip(int count) {
		for (int i = 0; i < count && position < entries.size(); i++) {
			entries.get(position++).clearRows();
		}
	}

	/**
	 * The number of rows from the current position.
	 */
	public int size() {
		int n = 0;
		for (int i = position; i < entries.size(); i++) {
			n += entries.get(i).getSize();
		}
		return n;
	}
}
