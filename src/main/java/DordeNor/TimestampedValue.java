package DordeNor;

/**
 * A value of the metadata cache with the time (milliseconds) it was stored.
 */
class TimestampedValue
{
	public Object value;
	public long timestamp;
}
