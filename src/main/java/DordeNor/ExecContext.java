package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * The prepared queries of an in-memory evaluation: a new query closes those of the previous one.
 */
public class ExecContext {

	private final List<Cursor> cursors = new ArrayList<Cursor>();

	void register(Cursor cursor) {
		cursors.add(cursor);
	}

	/**
	 * Starts a query: closes the prepared queries of the previous one.
	 */
	public void prepare() throws Exception {
		clear();
	}

	public void clear() throws Exception {
		Exception failure = null;
		for (Cursor c : cursors) {
			try {
				c.close();
			} catch (Exception e) {
				failure = e;
			}
		}
		cursors.clear();
		if (failure != null) {
			throw failure;
		}
	}
}
