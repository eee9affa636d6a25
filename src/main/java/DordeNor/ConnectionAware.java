package DordeNor;

/**
 * A part of a provider chain that works for a connection of the engine.
 */
interface ConnectionAware
{
	public Connection3 getContext();

	public void setContext( Connection3 context );
}
