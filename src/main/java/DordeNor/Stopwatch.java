package DordeNor;

/**
 * Measures the time elapsed since it was last reset.
 */
class Stopwatch
{
	private long start = System.currentTimeMillis();

	public void reset()
	{
		this.start = System.currentTimeMillis();
	}
}
