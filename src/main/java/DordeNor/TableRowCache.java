package DordeNor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of tables a connection keeps in memory, by table name (without regard to case), for the SELECTs
 * flagged as cached ({@link TableRowsCommand}).
 */
public class TableRowCache {

	private final Map<String, List<ConfigSource>> tables = new LinkedHashMap<String, List<ConfigSource>>();

	/**
	 * Keeps the rows of a table, in place of those kept before.
	 */
	public synchronized void put(String tableName, List<ConfigSource> rows) {
		tables.put(tableName.toLowerCase(), new ArrayList<ConfigSource>(rows));
	}

	/**
	 * The rows kept of a table, or null when none are.
	 */
	public synchronized List<ConfigSource> find(String tableName) {
		List<ConfigSource> rows = tables.get(tableName.toLowerCase());
		return rows == null ? null : new ArrayList<ConfigSource>(rows);
	}

	/**
	 * The rows kept of every table.
	 */
	public synchronized List<ConfigSource> getAll() {
		List<ConfigSource> all = new ArrayList<ConfigSource>();
		for (List<ConfigSource> rows : tables.values()) {
			all.addAll(rows);
		}
		return all;
	}
}
