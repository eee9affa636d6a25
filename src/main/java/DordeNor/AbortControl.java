package DordeNor;

/**
 * A flag that asks a running XML processor to stop.
 */
class AbortControl
{
	private volatile boolean abort;

	public boolean isAbort()
	{
		return abort;
	}

	public void setAbort(boolean abort)
	{
		this.abort = abort;
	}
}
