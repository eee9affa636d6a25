package DordeNor;

/**
 * Base of the marker interfaces.
 */
public interface BaseMarker
{
}
