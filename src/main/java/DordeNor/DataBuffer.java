package DordeNor;

/**
 * A buffer of data held by {@link TripleBuffer2}.
 */
class DataBuffer
{
}
