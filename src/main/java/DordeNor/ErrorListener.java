package DordeNor;

/**
 * Receives the characters a {@link TextDecoder} decodes, piece by piece.
 */
public interface ErrorListener
{
	void onChars(char[] data, int start, int length) throws Exception;
}
