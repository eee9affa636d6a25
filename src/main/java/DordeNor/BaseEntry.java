package DordeNor;

/**
 * Base of the entries kept per transport.
 */
class BaseEntry
{
	protected final int transportId;

	public BaseEntry()
	{
		this(0);
	}

	public BaseEntry(int transportId)
	{
		this.transportId = transportId;
	}
}
