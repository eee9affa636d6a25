/*
 * Saves and loads arrays of Hashtables under a string key.
 */
package DordeNor;

import java.util.Hashtable;

interface HashtableStore
{
  public abstract void save(String key, Hashtable[] tables);

  public abstract Hashtable[] load(String key);
}
