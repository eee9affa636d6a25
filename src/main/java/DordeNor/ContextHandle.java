package DordeNor;

/**
 * A handle on a context that stays usable until it is deactivated.
 */
interface ContextHandle
{
	boolean isActive();

	void deactivate();

	ContextData getContext();
}
