package DordeNor;

/**
 * Reverses the bits of deflate's 16-bit Huffman codes, which are stored
 * most significant bit first but sent least significant bit first.
 */
final class BitReverser
{
	private BitReverser()
	{
	}

	/**
	 * Returns the low 16 bits of <code>value</code> in reverse order.
	 */
	static int a(int value)
	{
		return Integer.reverse(value) >>> 16;
	}
}
