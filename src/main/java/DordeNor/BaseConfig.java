package DordeNor;

/**
 * Base of the preset configurations: each preset sets its two sizes and its flag with
 * {@link #configure}, and its level.
 */
abstract class BaseConfig
{
	/** The first size of the preset. */
	protected int size;
	/** The second size of the preset. */
	protected int count;
	/** The flag of the preset. */
	protected boolean enabled;
	/** The level of the preset. */
	protected int level;

	protected void configure(int size, int count, boolean enabled)
	{
		this.size = size;
		this.count = count;
		this.enabled = enabled;
	}
}
