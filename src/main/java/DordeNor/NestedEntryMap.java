/*
 * Groups IndexedEntry objects under a caller-chosen outer key. Within each group, entries are
 * keyed by their index and group combined into one int. addEntry creates inner maps on demand and
 * keeps only the first entry for a given combined key. toList flattens every inner map into one
 * list.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NestedEntryMap extends HashMap<Integer, HashMap<Integer, IndexedEntry>>
{

    public void addEntry(int mapKey, IndexedEntry entry)
    {
        HashMap<Integer, IndexedEntry> destinationMap;

        // The group is scaled past the index range: group 2 with index 5 gives 20000005.
        int entryKey = entry.getIndex() + (10000000 * (entry.getGroup()));

        if (this.containsKey(mapKey))
        {
            // an entry with the same key is never replaced
            destinationMap = this.get(mapKey);
            if (destinationMap.containsKey(entryKey))
            {
                return;
            }
        }
        else
        {
            // Add a new map to the Map
            destinationMap = new HashMap<>();
            this.put(mapKey, destinationMap);
        }

        destinationMap.put(entryKey, entry);
    }

    public List<IndexedEntry> toList()
    {
        List<IndexedEntry> entryList = new ArrayList<>();
        // The order follows HashMap iteration over both levels, so it is unspecified and callers
        // should not rely on it.
        for (HashMap<Integer, IndexedEntry> destinationList : this.values())
        {
            for (IndexedEntry entry : destinationList.values())
            {
                entryList.add(entry);
            }
        }
        return entryList;
    }
}
