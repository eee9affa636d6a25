package DordeNor;

/**
 * The byte and text helpers as the token classes name them; see {@link CodecUtil}.
 */
class ByteEncoder extends CodecUtil
{
}
