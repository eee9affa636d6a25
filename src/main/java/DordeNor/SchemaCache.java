/*
 * Caches metadata per schema, keyed by the normalized schema name, with one MetadataCache2 per
 * schema and a completeness status for the schema list itself. putItem fills the cache: a schema
 * item replaces its entry, and any other item goes into its schema's entry, which is created on
 * demand. invalidate removes whole schemas or single items. getItems returns null whenever the
 * cache cannot answer completely, and a list otherwise.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Metadata cache for the schemas of a connection.
 * Holds a completeness status and one MetadataCache2 entry per cached schema.
 */
class SchemaCache
{
	private CatalogInfo         connection;
	/**
	 * Keys always go through MetadataCacheStore.normalize, so names that normalize alike share one
	 * entry.
	 */
	private Hashtable<String, MetadataCache2> entries;
	/**
	 * Tracks completeness of the schema list only; per-type status lives in each entry.
	 */
	public  MetadataCache.CompletenessLevel     status;

	public SchemaCache( CatalogInfo c)
	{
		connection = c;
		status = MetadataCache.CompletenessLevel.Empty;
		entries = new Hashtable<String, MetadataCache2>();
	}

	public CatalogInfo getConnection()
	{
		return connection;
	}

	public void invalidate( MetadataCache.MetadataType type, String schemaName, String referencedName)
	{
		if( type == MetadataCache.MetadataType.Schemas )
		{
			if( schemaName == null )
			{
				// A null schema name drops every entry and marks the list Empty again.
				entries = new Hashtable<String, MetadataCache2>();
				status = MetadataCache.CompletenessLevel.Empty;
			}
			else
			{
				String key = MetadataCacheStore.normalize(schemaName);
				Hashtable<String, MetadataCache2> newentries = null;

				// An absent schema changes nothing, not even the status.
				if( entries.containsKey( key ) )
				{
					// Removal goes through a copy that is then swapped in, leaving the table any
					// earlier reader holds unchanged.
					newentries = (Hashtable<String, MetadataCache2>)entries.clone();
					newentries.remove( key );
					entries = newentries;
					// Losing one schema downgrades even a Full list to Partial.
					status = MetadataCache.CompletenessLevel.Partial;
				}
			}
		}
		else
		{
			if( schemaName == null )
			{
				// A null schema applies the removal to every entry.
				List<MetadataCache2> tempEntries = getEntries();
				for (MetadataCache2 e : tempEntries) {
					e.removeEntry(type, referencedName);
				}
			}
			else
			{
				MetadataCache2 e = getEntry( schemaName );
				if( e != null )
				{
					e.removeEntry( type, referencedName);
				}
			}
		}
	}

	/** Gets the cached entry for the specified schema */
	public MetadataCache2 getEntry( String schemaName)
	{
		MetadataCache2 e = null;

		String key = MetadataCacheStore.normalize(schemaName);
		if( entries.containsKey( key ))
		{
			e = entries.get( key );
		}

		return e;
	}

	/** Gets a list of all the cached entries */
	public List<MetadataCache2> getEntries()
	{
		List<MetadataCache2> entries2 = new ArrayList<MetadataCache2>();

		// Hashtable enumeration order is unspecified, so the returned list has no defined order.
		for (Enumeration<String> e = entries.keys(); e.hasMoreElements();)
		{
			String schemaName = e.nextElement();
			entries2.add( entries.get( schemaName ) );
		}

		return entries2;
	}

	/** Sets the view status for the given schema. */
	public void setViewStatus( String schemaName, MetadataCache.CompletenessLevel status )
	{
		setStatus( MetadataCache.MetadataType.Views, status, schemaName );
	}

	/** Sets the table status for the given schema. */
	public void setTableStatus( String schemaName, MetadataCache.CompletenessLevel status )
	{
		setStatus( MetadataCache.MetadataType.Tables, status, schemaName );
	}

	/** Sets the procedure status for the given schema. */
	public void setProcedureStatus( String schemaName, MetadataCache.CompletenessLevel status )
	{
		setStatus( MetadataCache.MetadataType.Procedures, status, schemaName );
	}

	public void putItem( MetadataCache.MetadataType type, String schemaName, String name, Object value)
	{
		if( type == MetadataCache.MetadataType.Schemas )
		{
			String key = MetadataCacheStore.normalize(name);
			if( !entries.containsKey( key ) )
			{
				// Either branch builds a fresh entry from the value, which must be a NameValueSet.
				// Items already cached under an existing schema are therefore discarded.
				entries.put( key, new MetadataCache2( (NameValueSet)value) );
			}
			else
			{
				entries.remove( key );
				entries.put( key, new MetadataCache2( (NameValueSet)value) );
			}
		}
		else
		{
			String key= MetadataCacheStore.normalize(schemaName);
			MetadataCache2 e = null;
			if( entries.containsKey( key ) )
			{
				e = entries.get(  key );
			}
			else
			{
				// Entries created on demand get an owner built from the connection name (null
				// without a connection) and the schema name.
				e = new MetadataCache2( new NameValueSet( connection == null ? null : connection.getName(), schemaName, null) );
				entries.put( key, e );
			}

			e.putItem(type, name, value);
		}
	}

	/**
	 * @param entryFilter Name of the schema to get , or null to get all schemas
	 * @return A list of objects, or null if the data is not cached
	 */
	public List<Object> getItems( MetadataCache.MetadataType type, String entryFilter, String objectFilter)
	{
		List<Object> result = new ArrayList<Object>();
		List<MetadataCache2> items = new ArrayList<MetadataCache2>();

		if( entryFilter == null )
			items.addAll( getEntries() );
		else
		{
			MetadataCache2 e = getEntry( entryFilter );
			if( e != null )
				items.add( e );
		}

		if(  MetadataCache.MetadataType.Schemas == type )
		{
			// Listing all schemas needs a Full status. A missing named schema returns null unless
			// the status is Full; in that case it yields an empty list, meaning the schema is
			// known to be absent.
			if( ( entryFilter == null && status != MetadataCache.CompletenessLevel.Full )
					|| ( items.size() == 0 && status != MetadataCache.CompletenessLevel.Full ) )
			{
				return null;
			}

			List<Object> result2 = new ArrayList<Object>();
			for (MetadataCache2 e : items) {
				result2.add(e.getOwner());
			}
			return result2;
		}
		else
		{
			// Non schema items
			if( ( entryFilter == null && status != MetadataCache.CompletenessLevel.Full )
					|| ( items.size() == 0 ) )
			{
				// For other types, a missing schema always means null, whatever the status.
				return null;
			}

			for (MetadataCache2 e : items) {
				List<Object> entryValues = e.getItems(type, objectFilter);
				if (entryValues == null) {
					// One entry without cached data makes the whole result null, so partial lists
					// are never returned.
					return null;
				}
				result.addAll(entryValues);
			}

			return result;
		}
	}

	@Override
	public SchemaCache clone()
	{
		SchemaCache t = new SchemaCache(connection );
		t.status = status;
		// The table is new but the MetadataCache2 objects are shared, so changes inside an entry
		// show in both caches.
		t.entries = new Hashtable<String, MetadataCache2>( this.entries );

		return t;
	}

	private void setStatus( MetadataCache.MetadataType type, MetadataCache.CompletenessLevel status, String schemaName)
	{
		// A null schema updates every entry, while an unknown named schema is ignored.
		if( schemaName == null )
		{
			List<MetadataCache2> entries2 = getEntries();
			for (MetadataCache2 e : entries2) {
				e.setStatus(type, status);
			}
		}
		else
		{
			MetadataCache2 e = getEntry( schemaName );
			if( e != null )
			{
				e.setStatus( type, status);
			}
		}
	}
}
