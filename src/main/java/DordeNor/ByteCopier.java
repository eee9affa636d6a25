package DordeNor;

/**
 * The byte and text helpers as the key and message classes name them; see {@link CodecUtil}.
 */
class ByteCopier extends CodecUtil
{
}
