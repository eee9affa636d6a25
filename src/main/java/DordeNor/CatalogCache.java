/*
 * Caches metadata per catalog: a table keyed by normalized catalog name maps to SchemaCache
 * objects, and a completeness level records whether the set of catalogs is Empty, Partial or Full.
 * addEntries and setValue fill the table, and applyChange drops catalogs or forwards invalidation
 * of schemas and objects to the entries. queryValues returns null whenever the cache cannot show
 * it holds a complete answer. The creation time drives isExpired, and clone copies the mappings
 * into a new table while sharing the SchemaCache objects.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

class CatalogCache
{
	/**
	 * Milliseconds at construction, carried over by clone; a negative value makes isExpired return
	 * false.
	 */
	private long createdAt;
	/**
	 * This class assigns only Empty and Partial, so Full must be set through this public field
	 * before all-catalog queries return anything.
	 */
	public MetadataCache.CompletenessLevel state;
	private Hashtable<String, SchemaCache> entries;
	
	public CatalogCache()
	{                    
        createdAt = System.currentTimeMillis();
        
        state = MetadataCache.CompletenessLevel.Empty;
		entries = new Hashtable<String, SchemaCache>();
	}
	
	public void addEntries(CatalogInfo[] a)
	{
		for (int i = 0; i < a.length; i++)
		{
			// Every key goes through MetadataCacheStore.normalize, as do the lookups in getEntry
			// and setValue, so inserts and lookups agree. An existing entry is replaced by a new
			// SchemaCache, which drops whatever it held.
			String s = MetadataCacheStore.normalize(a[i].getName());
						
			if (!entries.containsKey(s))
                entries.put(s, new SchemaCache(a[i]));                
            else                
            {
                entries.remove(s);
                entries.put(s, new SchemaCache(a[i]));
            }
		}		
	}
	
	public void applyChange(MetadataCache.MetadataType type, String a, String s, String t)
	{
        if (type == MetadataCache.MetadataType.Catalogs)
        {
            // remove catalogs
            if (a == null)
            {
                // remove all
                entries = new Hashtable<String, SchemaCache>();
                state = MetadataCache.CompletenessLevel.Empty;
            }
            else
            {
                String name = MetadataCacheStore.normalize(a);
                if (entries.containsKey(name))
                {
                    // remove
                    Hashtable<String, SchemaCache> table =
                        (Hashtable<String, SchemaCache>)entries.clone();
                    table.remove(name);
                    
                    entries = table;
                    // After one catalog is removed, the cached list is no longer the complete
                    // list.
                    state = MetadataCache.CompletenessLevel.Partial;
                }
            }
        }
        else
        {
            // removes schema or object
            if (a == null)
            {
                // all catalogs
                List<SchemaCache> list = getAllEntries();
                for (SchemaCache b : list)
                    b.invalidate(type, s, t);
            }            
            else
            {
                // single catalog
                SchemaCache entry = getEntry(a);
                if (entry != null)
                    entry.invalidate(type, s, t);
            }
        }
	}
	
	public SchemaCache getEntry(String s)
	{
		SchemaCache c = null;
		String name = MetadataCacheStore.normalize(s);
		
		if (entries.containsKey(name))
			c = entries.get(name);
		
		return c;
	}
	
	public List<SchemaCache> getAllEntries()
	{
		List<SchemaCache> l = new ArrayList<SchemaCache>();		
		
		Enumeration keys = entries.keys();
		while (keys.hasMoreElements())
		{
			String s = (String)keys.nextElement();
			l.add(entries.get(s));
		}
		
		return l;
	}
	
	public void setValue(MetadataCache.MetadataType type, String a, String t,
			String n, Object v)
	{
		// get catalog entry
		String name = MetadataCacheStore.normalize(a);
		
		SchemaCache conn;
		if (entries.containsKey(name))
			conn = entries.get(name);
		else
		{
			// add catalog entry
			conn = new SchemaCache(new CatalogInfo(a, null));
			entries.put(name, conn);
		}
		
		conn.putItem(type, t, n ,v);
	}
	
	public List<Object> queryValues(MetadataCache.MetadataType type, String a, String t,
			String n)
	{
		List<SchemaCache> entries = new ArrayList<SchemaCache>();
		
		// add catalog entries
        if (a == null)
        {
            // get all
            entries.addAll(getAllEntries());
        }
        else
		{
			SchemaCache cc = getEntry(a);
			if (cc != null)
				entries.add(cc);
		}
		
        // All catalogs are returned only when state is Full. A named catalog missing from the
        // table gives null unless the list is Full, in which case the empty result means the
        // catalog does not exist.
        if (MetadataCache.MetadataType.Catalogs == type)
			{				
				// check if full list exists
                if (a == null && state != MetadataCache.CompletenessLevel.Full)
					return null;
				else if (entries.size() == 0)
				{
					if (state != MetadataCache.CompletenessLevel.Full)
						return null;					
				}
				
				List<Object> results = new ArrayList<Object>();
			
				Iterator<SchemaCache> it = entries.iterator();
				while (it.hasNext())
				{
					SchemaCache cache = it.next();
					Object conn = cache.getConnection();
					
					
					results.add(conn);				
				}
				
				return results;
			}
			else
			{
                // Every selected catalog must have the item cached: a single SchemaCache returning
                // null makes the whole answer null, so partial results are never returned. A named
                // catalog that is absent also gives null.
                if (a == null && state != MetadataCache.CompletenessLevel.Full)
					// check if all entries have objects
					return null;
				else if (entries.size() == 0)
					return null;
				else
				{
					List<Object> results = new ArrayList<Object>();
					
					Iterator<SchemaCache> it = entries.iterator();
					while (it.hasNext())
					{
						SchemaCache cache = it.next();
						List objects = cache.getItems(type, t, n);
						if (objects == null)
							// return if any cache does not have the item
							return null;
						
						results.addAll(objects);						
					}
					
					return results;
				}				
			}			
	}
	
	public boolean isExpired(int timeout)
	{
		if (createdAt < 0)
		{
			return false;
		}
		else
		{
			long time = System.currentTimeMillis();   
			long ft = (time - createdAt);
			
			// The timeout is in seconds: with timeout 60, the cache expires once more than 60000
			// ms have passed since creation.
			if (ft > (timeout * 1000))
				return true;
			else
				return false;	
		}
	}
    
    @Override
    public CatalogCache clone()
    {        
        CatalogCache c = new CatalogCache();
        c.state = state;
        c.createdAt = createdAt;
        c.entries = new Hashtable<String, SchemaCache>(entries);
        
        return c;
    }
}
