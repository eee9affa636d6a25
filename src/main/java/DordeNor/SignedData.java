package DordeNor;

/**
 * SignedData (CMS, PKCS#7), as {@link RecordCodec} reads and writes it.
 */
class SignedData extends RecordCodec
{
	public SignedData()
	{
	}

	public SignedData(EncodingOptions options)
	{
		super(options);
	}
}
