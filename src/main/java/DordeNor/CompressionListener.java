package DordeNor;

/**
 * Receives the data a {@link CompressingStream2} encodes or decodes.
 */
interface CompressionListener
{
	void onEncodedData(byte[] data);

	void onDecodedData(byte[] data);
}
