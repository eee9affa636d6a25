package DordeNor;

/**
 * Sends a serializer's output on to several sinks.
 */
interface Multiplexer
{
}
