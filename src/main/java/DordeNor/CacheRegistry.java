/*
 * Keeps a process-wide table of CacheEntry objects keyed by entry id, which tracks operations
 * while they run. register adds one entry per value, and the batch writer polls isSuspended by
 * task id to stop early and calls addCounter to add processed rows. setSuspended raises the stop
 * flag, and remove drops the entry. All methods except findByValue lock the table themselves.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class CacheRegistry {
	private static Hashtable<String,CacheEntry> entries = new Hashtable<String,CacheEntry>();

	// Register a value and return the id of its entry
	public static String register(final AbstractQueryStatement value, final TimeMark cacheKey) {
		synchronized(entries) {
			CacheEntry entry = findByValue(value);
			if(entry == null) {
				entry = new CacheEntry(value, cacheKey);
				entries.put(entry.id, entry);
			}
			return entry.id;
		}
	}

	// Find entries by group id and/or entry id
	public static CacheEntry[] find(final String groupId, final String entryId) {
		synchronized(entries) {
			final List list = new ArrayList();
			if(ConfigUtil.isEmpty(entryId)) {
				Enumeration keys = entries.keys();
				while(keys.hasMoreElements()) {
					CacheEntry entry = entries.get((String)keys.nextElement());
					if((groupId == null || ConfigUtil.sameText(groupId, entry.connectionId)) &&
						(ConfigUtil.isEmpty(entryId) || ConfigUtil.sameText(entryId, entry.id)))
						list.add(entry.clone());
				}
			}
			else {
				CacheEntry entry = lookup(entryId);
				if(entry != null &&
					(groupId == null || ConfigUtil.sameText(entry.connectionId, groupId)))
					list.add(entry.clone());
			}
			
			CacheEntry[] result = new CacheEntry[list.size()];
			return (CacheEntry[])list.toArray(result);
		}
	}
	
	public static boolean isSuspended(final String id) {
		if(id != null) {
			synchronized(entries) {
				final CacheEntry entry = lookup(id);
				return entry == null ? false : entry.suspended;
			}
		}
		else
			return false;
	}

	public static void setSuspended(final String id, final boolean suspended) {
		if(id != null) {
			synchronized(entries) {
				final CacheEntry entry = lookup(id);
				if(entry != null)
					entry.suspended = suspended;
			}
		}
	}

	public static void addCounter(final String id, final long value) {
		if(id != null) {
			synchronized(entries) {
				final CacheEntry entry = lookup(id);
				if(entry != null)
					entry.affectedRows += value;
			}
		}
	}

	public static void remove(final String id) {
		synchronized(entries) {
			if(entries.containsKey(id)){
				entries.remove(id);
			}
		}
	}

	/**
	 * Takes no lock of its own; register calls it while already holding the table lock.
	 */
	public static CacheEntry findByValue(CacheValue value) {
		Enumeration keys = entries.keys();
		while(keys.hasMoreElements()) {
			CacheEntry entry = entries.get(keys.nextElement());
			if(value == entry.getValue())
				return entry;
		}
		return null;
	}

	/**
	 * The nested lock is re-entrant, so calls from methods that already hold it do not block.
	 */
	private static CacheEntry lookup(final String id) {
		synchronized(entries) {
			if(entries.containsKey(id))
				return entries.get(id);
			else
				return null;
		}
	}
}
