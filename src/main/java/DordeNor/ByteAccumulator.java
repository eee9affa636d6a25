package DordeNor;

/**
 * The byte buffer as the key derivation names it; see {@link ByteBuilder}.
 */
class ByteAccumulator extends ByteBuilder
{
}
