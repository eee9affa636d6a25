/*
 * Declares a marker interface that extends BaseMarker with no members of its own.
 */
package DordeNor;

public interface ExtendedMarker extends BaseMarker
{

}
