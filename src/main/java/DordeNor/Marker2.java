/*
 * Empty interface that declares no methods for implementers to provide.
 */
package DordeNor;

public interface Marker2 {}
