/*
 * Buffers added rows locally instead of queueing them. flush merges the buffer with the given mode
 * into one row, clears the buffer and queues the merged row's object form.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.List;

class RowCollector extends RowQueue {
	private List<DataRow> rows;

	public RowCollector() {
		super(null);
		this.rows = new ArrayList();
	}

	public void flush(int mergeMode) throws Exception {
		DataRowMerger merger = new DataRowMerger();
		DataRow merged = merger.merge(this.rows, mergeMode);
		this.rows.clear();
		super.add(merged.toObject());
	}

	@Override
	public boolean isEmpty() {
		// Reports only the local buffer, not rows already flushed to the parent queue.
		return this.rows.size() == 0;
	}

	@Override
	public void add(Object row) {
		this.rows.add((DataRow)row);
	}
}
