package DordeNor;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * What a connection holds until it closes (temporary tables, open sources): released when its provider
 * chain is closed.
 */
public class ConnectionCleanup {

	private static final WeakHashMap<Connection3, List<AutoCloseable>> resources = new WeakHashMap<Connection3, List<AutoCloseable>>();

	public static synchronized void register(Connection3 connection, AutoCloseable resource) {
		List<AutoCloseable> list = resources.get(connection);
		if (list == null) {
			list = new ArrayList<AutoCloseable>();
			resources.put(connection, list);
		}
		list.add(resource);
	}

	/**
	 * Closes what is registered for the connection.
	 */
	public static void release(Connection3 connection) throws Exception {
		List<AutoCloseable> list;
		synchronized (ConnectionCleanup.class) {
			list = resources.remove(connection);
		}
		Exception failure = null;
		for (int i = 0; list != null && i < list.size(); i++) {
			try {
				list.get(i).close();
			} catch (Exception e) {
				failure = e;
			}
		}
		if (failure != null) {
			throw failure;
		}
	}
}
