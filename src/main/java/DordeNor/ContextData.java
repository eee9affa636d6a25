package DordeNor;

/**
 * The data an {@link ActiveContext} carries for its transport.
 */
class ContextData
{
}
