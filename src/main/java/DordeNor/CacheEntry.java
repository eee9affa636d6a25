package DordeNor;

/**
 * A running query in the registry of queries (sys_querystats): its statement, the connection that runs it,
 * when it started, the rows it affected so far and whether it was asked to stop.
 */
public class CacheEntry implements Cloneable {

	private static long sequence;

	public String id;
	public String connectionId;
	public String sql;
	public boolean running;
	public TimeMark startTime;
	public long affectedRows;
	public boolean suspended;
	private CacheValue value;

	public CacheEntry(AbstractQueryStatement value, TimeMark startTime) {
		synchronized (CacheEntry.class) {
			this.id = String.valueOf(++sequence);
		}
		this.value = value;
		this.connectionId = value.getConnection() == null ? null
				: Integer.toHexString(System.identityHashCode(value.getConnection()));
		this.sql = value.getQuery() == null ? null : value.getQuery().getSql();
		this.running = true;
		this.startTime = startTime;
	}

	public CacheValue getValue() {
		return value;
	}

	@Override
	public CacheEntry clone() {
		try {
			return (CacheEntry) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
