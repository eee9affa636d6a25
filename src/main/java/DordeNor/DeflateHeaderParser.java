package DordeNor;

/**
 * Parses the two-byte zlib header (RFC 1950): deflate method, and a check value that makes
 * the pair a multiple of 31. A preset dictionary is not supported.
 */
class DeflateHeaderParser extends StreamHeaderParser
{
	private int count;
	private int cmf;

	@Override
	protected boolean accept(int b) throws CertStoreException
	{
		if (b < 0)
		{
			return false;
		}
		if (count++ == 0)
		{
			cmf = b;
			return false;
		}
		if ((cmf & 0x0F) != 8 || ((cmf << 8) | b) % 31 != 0)
		{
			throw new CertStoreException(127, "The zlib header is invalid.");
		}
		if ((b & 0x20) != 0)
		{
			throw new CertStoreException(127, "A preset dictionary is not supported.");
		}
		return true;
	}
}
