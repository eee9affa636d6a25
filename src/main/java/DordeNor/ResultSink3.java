/*
 * Marker interface that adds no members to DataSink.
 */
package DordeNor;

public abstract interface ResultSink3 extends DataSink
{
}
