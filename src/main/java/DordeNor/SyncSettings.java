/*
 * Single callback that receives driver, connection string and sync flags.
 */
package DordeNor;

public interface SyncSettings {
	void configure(String driver, String connectionString, boolean trackSync, boolean enableUndo,
		boolean ignoreTrackIdCondition);
}
