package DordeNor;

/**
 * This is a dummy interface just to mark the objects as special.
 */

interface Marker {

}
