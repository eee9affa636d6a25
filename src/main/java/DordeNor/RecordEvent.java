package DordeNor;

/**
 * A row read from a record source, with its position (from 0).
 */
public class RecordEvent {

	private final ConfigSource record;
	private final int index;

	public RecordEvent(ConfigSource record, int index) {
		this.record = record;
		this.index = index;
	}

	public ConfigSource getRecord() {
		return record;
	}

	public int getIndex() {
		return index;
	}
}
