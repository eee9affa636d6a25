package DordeNor;

/**
 * The sizes, in bits, an algorithm accepts: from the minimum to the maximum in steps.
 */
public class KeySizeSpec
{
	private final int min;
	private final int max;
	private final int step;

	public KeySizeSpec(int min, int max, int step)
	{
		this.min = min;
		this.max = max;
		this.step = step;
	}

	public int getMin()
	{
		return min;
	}

	public int getMax()
	{
		return max;
	}

	public int getStep()
	{
		return step;
	}

	/**
	 * Whether one of the sizes accepts the size.
	 */
	static boolean accepts(KeySizeSpec[] sizes, int size)
	{
		for (int i = 0; i < sizes.length; i++)
		{
			KeySizeSpec spec = sizes[i];
			if (size >= spec.min && size <= spec.max
				&& (spec.step == 0 ? size == spec.min : (size - spec.min) % spec.step == 0))
			{
				return true;
			}
		}
		return false;
	}
}
