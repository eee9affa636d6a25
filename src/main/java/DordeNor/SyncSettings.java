package DordeNor;

public interface SyncSettings extends BaseSettings {
	void configure(String driver, String connectionString, boolean trackSync, boolean enableUndo,
		boolean ignoreTrackIdCondition);
}
