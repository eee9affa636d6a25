/*
 * Callback interface that receives an array of fetched rows.
 */
package DordeNor;

public interface BatchListener {
	void onRowsFetched(ConfigSource[] rows);
}
