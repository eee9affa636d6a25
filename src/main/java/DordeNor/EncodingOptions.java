package DordeNor;

/**
 * How a SignedData is written: with its content inside, or detached (the content travels apart, as in a
 * multipart/signed message).
 */
class EncodingOptions
{
	boolean detached = false;

	EncodingOptions(boolean detached)
	{
		this.detached = detached;
	}
}
