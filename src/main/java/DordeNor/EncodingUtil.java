package DordeNor;

/**
 * The byte and text helpers as the store, stream and writer classes name them; see {@link CodecUtil}.
 */
class EncodingUtil extends CodecUtil
{
}
