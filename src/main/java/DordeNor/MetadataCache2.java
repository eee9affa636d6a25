package DordeNor;

import DordeNor.MetadataCache.CompletenessLevel;
import DordeNor.MetadataCache.MetadataType;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * A complete or partial cache of metadata elements.
 * Elements can be: tables, views, or stored procedures.
 */
class MetadataCache2
{

	/**
	 * Initializes a new instance of the <c>MetadataCache2</c> class.
	 */
	MetadataCache2(NameValueSet owner)
	{
		m_owner = owner;
		m_tableStatus = MetadataCache.CompletenessLevel.Empty;
		m_viewStatus = MetadataCache.CompletenessLevel.Empty;
		m_procStatus = MetadataCache.CompletenessLevel.Empty;
		m_views = new Hashtable();
		m_tables = new Hashtable();
		m_procedures = new Hashtable();
	}

	/**
	 * Puts an entry in the specified hashtable.
	 *
	 * @param name The element name.
	 *
	 * @param value The object to cache.
	 *
	 * @param table The hashtable in which to store the item.
	 */
	private static void putEntry(String name, Object value, Hashtable table)
	{
		// Every put, lookup and removal normalizes the name the same way, so names that normalize
		// alike share one entry. A null item makes Hashtable.put throw NullPointerException.
		name = MetadataCacheStore.normalize(name);

		if (table.containsKey(name))
		{
			table.remove(name);
			table.put(name, value);
		}
		else
		{
			table.put(name, value);
		}
	}

	/**
	 * Returns either all elements in a given hashtable or a single item.
	 *
	 * @param status The <c>CompletenessLevel</c> of the hashtable.
	 *
	 * @param name If specified, the entry in the catalog to retrieve;
	 * otherwise, all available items.
	 *
	 * @param table The hashtable from which to retrieve entries.
	 */
	private static List<Object> getEntries(CompletenessLevel status, String name,
	                                       Hashtable table)
	{
		List result = new ArrayList();

		if (name == null)
		{
			for (Enumeration keys = table.keys(); keys.hasMoreElements();)
			{
				result.add(table.get(keys.nextElement()));
			}
		}
		else
		{
			String key = MetadataCacheStore.normalize(name);

			if (table.containsKey(key))
			{
				result.add(table.get(key));
			}
		}

		// A null result means the cache cannot answer, so the caller must go to the source.
		// Listing everything needs a Full cache. A named item that is found is returned at any
		// level, but a miss counts as "no such element" only when the cache is Full.
		if ((name == null) && (status != CompletenessLevel.Full))
		{
			result = null;
		}
		else if ((result.size() == 0) &&
		         (status != CompletenessLevel.Full))
		{
			result = null;
		}

		return result;
	}

	/**
	 * Gets the object that owns this cache.
	 */
	public NameValueSet getOwner()
	{
		return m_owner;
	}

	/**
	 * Removes the specified views, tables, or stored procedures from the cache.
	 *
	 * @param cache The type of information to remove.
	 *
	 * @param name The name of the element to remove; if this parameter is not
	 * specified, all elements are removed.
	 */
	public void removeEntry(MetadataType cache, String name)
	{
		String key;

		if (name != null)
		{
			key = MetadataCacheStore.normalize(name);

			if ((cache == MetadataType.Views) &&
			    m_views.containsKey(key))
			{
				// Removing one entry swaps in a trimmed copy instead of changing the existing
				// table. The level drops to Partial because the cache no longer holds every
				// element.
				Hashtable newTable =
				    (Hashtable) m_views.clone();
				newTable.remove(key);
				m_views = newTable;
				m_viewStatus = CompletenessLevel.Partial;
			}
			else if ((cache == MetadataType.Tables) &&
			         m_tables.containsKey(key))
			{
				Hashtable newTable =
				    (Hashtable) m_tables.clone();
				newTable.remove(key);
				m_tables = newTable;
				m_tableStatus = CompletenessLevel.Partial;
			}
			else if ((cache == MetadataType.Procedures) &&
			         m_procedures.containsKey(key))
			{
				Hashtable newTable =
				    (Hashtable) m_procedures.clone();
				newTable.remove(key);
				m_procedures = newTable;
				m_procStatus = CompletenessLevel.Partial;
			}
		}
		else if (cache == MetadataType.Views)
		{
			// Removing all entries resets the level to Empty.
			m_views = new Hashtable();
			m_viewStatus = CompletenessLevel.Empty;
		}
		else if (cache == MetadataType.Tables)
		{
			m_tables = new Hashtable();
			m_tableStatus = CompletenessLevel.Empty;
		}
		else if (cache == MetadataType.Procedures)
		{
			m_procedures = new Hashtable();
			m_procStatus = CompletenessLevel.Empty;
		}
	}

	/**
	 * Sets the completeness level of the specified cache.
	 *
	 * @param cache The cache for which to set the completeness level.
	 *
	 * @param status The status level to set.
	 */
	public void setStatus(MetadataType cache, CompletenessLevel status)
	{
		// Do not lower the level if it is already full.

		if (cache == MetadataType.Views)
		{
			// Full cannot be lowered here; only removeEntry lowers it. A caller that sets Partial
			// after a complete load leaves the cache Full.
			if (m_viewStatus != CompletenessLevel.Full)
			{
				m_viewStatus = status;
			}
		}
		else if (cache == MetadataType.Tables)
		{
			if (m_tableStatus != CompletenessLevel.Full)
			{
				m_tableStatus = status;
			}
		}
		else if (cache == MetadataType.Procedures)
		{
			if (m_procStatus != CompletenessLevel.Full)
			{
				m_procStatus = status;
			}
		}
	}

	/**
	 * Adds an entry to the catalog of the specified type.
	 *
	 * @param cache The type of entry to add.
	 *
	 * @param name The name of the element to add.
	 *
	 * @param item The metadata to store.
	 */
	public void putItem(MetadataType cache, String name, Object item)
	{
		// An unknown type is ignored here, and getItems returns null for it.
		if (cache == MetadataType.Views)
		{
			putEntry(name, item, m_views);
		}
		else if (cache == MetadataType.Tables)
		{
			putEntry(name, item, m_tables);
		}
		else if (cache == MetadataType.Procedures)
		{
			putEntry(name, item, m_procedures);
		}
	}

	/**
	 * Returns the metadata for a particular item or all items in a cache.
	 *
	 * @param cache The type of entries to retrieve.
	 *
	 * @param name The name of the entry to get; if this parameter is not
	 * specified, all items from the catalog are returned.
	 */
	public List<Object> getItems(MetadataType cache, String name)
	{
		List result = null;

		if (cache == MetadataType.Views)
		{
			result = getEntries(m_viewStatus, name, m_views);
		}
		else if (cache == MetadataType.Tables)
		{
			result = getEntries(m_tableStatus, name, m_tables);
		}
		else if (cache == MetadataType.Procedures)
		{
			result = getEntries(m_procStatus, name, m_procedures);
		}

		return result;
	}

	/**
	 * Creates a copy of this collection.
	 */
	@Override
	public MetadataCache2 clone()
	{
		MetadataCache2 newCache;

		// The tables are new Hashtable copies, so entries later added or removed in one cache do
		// not show in the other. The cached objects and the owner stay shared.
		newCache = new MetadataCache2(m_owner);
		newCache.m_viewStatus = m_viewStatus;
		newCache.m_views = new Hashtable(m_views);
		newCache.m_tableStatus = m_tableStatus;
		newCache.m_tables = new Hashtable(m_tables);
		newCache.m_procStatus = m_procStatus;
		newCache.m_procedures = new Hashtable(m_procedures);

		return newCache;
	}

	/** A value indicating the completeness level of the view cache. */
	private CompletenessLevel m_viewStatus;

	/** A value indicating the completeness level of the table cache. */
	private CompletenessLevel m_tableStatus;

	/** A value indicating the completeness level of the procedure cache. */
	private CompletenessLevel m_procStatus;

	/** The object that owns this cache. */
	private NameValueSet m_owner;

	/** The hashtable of views. */
	private Hashtable m_views;

	/** The hashtable of tables. */
	private Hashtable m_tables;

	/** The hashtable of stored procedures. */
	private Hashtable m_procedures;
}
