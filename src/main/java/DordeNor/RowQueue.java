package DordeNor;

import java.util.LinkedList;

/**
 * The rows a reader has produced and not yet handed on, first in, first out.
 */
class RowQueue {

	private final LinkedList<Object> rows;

	/**
	 * A queue over the given rows; null for an empty queue.
	 */
	RowQueue(LinkedList<Object> rows) {
		this.rows = rows == null ? new LinkedList<Object>() : rows;
	}

	public void add(Object row) {
		rows.add(row);
	}

	public boolean isEmpty() {
		return rows.isEmpty();
	}
}
