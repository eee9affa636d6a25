package DordeNor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Collects the tables ({@link TableInfo}) or procedures ({@link ProcedureInfo}) of a listing and sorts them by
 * catalog, schema and name, without regard to case.
 */
public class TableCollector {

	private final List<Object> rows = new ArrayList<Object>();

	public void add(Object row) {
		rows.add(row);
	}

	public void sort() {
		Collections.sort(rows, new Comparator<Object>() {
			@Override
			public int compare(Object a, Object b) {
				return keyOf(a).compareToIgnoreCase(keyOf(b));
			}
		});
	}

	/**
	 * The rows, in their order; adding to the list does not change the collector.
	 */
	public List toList() {
		return new ArrayList<Object>(rows);
	}

	private static String keyOf(Object row) {
		if (row instanceof TableInfo) {
			TableInfo t = (TableInfo) row;
			return key(t.getCatalog(), t.getSchema(), t.getName());
		}
		ProcedureInfo p = (ProcedureInfo) row;
		return key(p.getCatalog(), p.getSchema(), p.getName());
	}

	private static String key(String catalog, String schema, String name) {
		return (catalog == null ? "" : catalog) + "\u0000" + (schema == null ? "" : schema) + "\u0000" + (name == null ? "" : name);
	}
}
