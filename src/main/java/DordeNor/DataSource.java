/*
 * Marker interface that adds nothing beyond what it inherits from LogSink3.
 */
package DordeNor;

public interface DataSource extends LogSink3
{

}
