package DordeNor;

import java.util.List;

/**
 * Merges rows into one.
 */
class DataRowMerger {

	/** merge: a value of a later row replaces that of an earlier one. */
	public static final int REPLACE = 0;
	/** merge: the values of all rows are kept, in order. */
	public static final int APPEND = 1;

	public DataRow merge(List<DataRow> rows, int mode) {
		DataRow merged = new DataRow();
		for (DataRow row : rows) {
			for (String name : row.getNames()) {
				for (int i = 0; i < row.count(name); i++) {
					if (mode == APPEND || i > 0) {
						merged.append(name, row.getAt(name, i));
					} else {
						merged.set(name, row.getAt(name, i));
					}
				}
			}
		}
		return merged;
	}
}
